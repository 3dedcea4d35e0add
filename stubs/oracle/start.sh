#!/usr/bin/env bash
# Stand-in for the Oracle server: installs and starts PostgreSQL on localhost:5432 and (re)loads af.sql,
# the database "af" that the framework's Oracle connections are handed on to. Idempotent.
set -euo pipefail
dir="$(cd "$(dirname "$0")" && pwd)"
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
version="$(ls /usr/lib/postgresql | sort -n | tail -1)"
pg_lsclusters -h | grep -q "^$version *main " || pg_createcluster -p 5432 "$version" main
pg_lsclusters -h | grep -q "^$version *main .* online" || pg_ctlcluster "$version" main start
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 < "$dir/af.sql"
