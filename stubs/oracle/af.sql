-- Stand-in for the Oracle server: the database "af" on PostgreSQL, with the roles, the DUAL view and
-- the packages (as schemas of functions with OUT parameters and refcursor results) that the framework calls.
-- Loaded by start.sh as the postgres superuser; it drops and recreates the database each time.

DO $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'af_app') THEN CREATE ROLE af_app NOLOGIN; END IF;
	IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'juan') THEN CREATE ROLE juan LOGIN IN ROLE af_app; END IF;
	IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'maria') THEN CREATE ROLE maria LOGIN IN ROLE af_app; END IF;
	IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'pedro') THEN CREATE ROLE pedro LOGIN IN ROLE af_app; END IF;
END $$;
-- Each password is what session.seguridad.Key makes of the user's password: clave, secreto, otra
ALTER ROLE juan PASSWORD 'C126435';
ALTER ROLE maria PASSWORD 'C9263';
ALTER ROLE pedro PASSWORD 'C16249';

DROP DATABASE IF EXISTS af WITH (FORCE);
CREATE DATABASE af;
\connect af

CREATE VIEW dual AS SELECT 'X'::varchar AS dummy;

CREATE TABLE usuarios (usuario varchar PRIMARY KEY, nombre varchar);
CREATE TABLE acciones_usuario (usuario varchar, accion varchar);
CREATE TABLE menu_usuario (usuario varchar, aplicacion varchar, orden int, nivel_menu varchar, descripcion varchar,
	nivel_acceso numeric, modulo_id varchar);
CREATE TABLE dominios (campo varchar, codigo varchar, descripcion varchar);
CREATE TABLE tb_paises (codigo varchar, descripcion varchar);
CREATE TABLE tb_recursos (codigo varchar, descripcion varchar, c03 varchar, c04 varchar, c05 varchar, especialidad varchar,
	c07 varchar, texto varchar, c09 varchar, c10 varchar, c11 varchar, c12 varchar, tiene_agenda varchar, c14 varchar,
	c15 varchar, c16 varchar, c17 varchar, c18 varchar, fecha_baja timestamp);
CREATE TABLE personas (nombre varchar PRIMARY KEY, edad numeric, saldo numeric, fecha_alta timestamp, calle varchar,
	telefono varchar);
-- referencia que se verifica al confirmar: un commit que falla
CREATE TABLE pendientes (nombre varchar REFERENCES personas DEFERRABLE INITIALLY DEFERRED);

INSERT INTO usuarios VALUES ('juan', 'Juan Perez'), ('maria', 'Maria Gomez');
INSERT INTO acciones_usuario VALUES ('juan', 'ALTA_PACIENTE'), ('juan', 'BAJA_PACIENTE'), ('maria', 'CONSULTA');
INSERT INTO menu_usuario VALUES
	('juan', 'SALUD', 1, '0', 'Pacientes', 2, '00010003'),
	('juan', 'SALUD', 2, '1', 'Alta de Paciente', 1, '00010004'),
	('juan', 'SALUD', 3, '0', 'Ayuda', 1, '00010005'),
	('juan', 'SALUD', 4, '1', 'Contenido', 1, '00010006'),
	('juan', 'ARCHIV', 1, '0', 'Archivo', 1, '00020001'),
	('juan', 'ARCHIV', 2, '1', 'Búsqueda', 1, '00020002');
INSERT INTO dominios VALUES ('SEXO', 'F', 'Femenino'), ('SEXO', 'M', 'Masculino'), ('ESTADO', 'A', 'Activo');
INSERT INTO tb_paises VALUES ('AR', 'Argentina'), ('UY', 'Uruguay');
INSERT INTO tb_recursos (codigo, descripcion, especialidad, texto, tiene_agenda, fecha_baja) VALUES
	('R1', 'Consultorio 1', 'CLINICA', 'Planta baja', 'N', '2026-01-31'),
	('R2', 'Consultorio 2', 'PEDIATRIA', 'Primer piso', NULL, NULL);
INSERT INTO personas VALUES
	('Ana', 30, 1234.5678, '2026-03-05 10:30', 'Mayor', '555-1234'),
	('Beto', 45, 10, '2025-12-24 08:00', 'Sur', '555-9876'),
	('Carla', 28, 0.5, '2026-07-14 18:45', 'Norte', '555-1111');

-- PC_GENERAL: fecha y hora del servidor
CREATE SCHEMA pc_general;
CREATE FUNCTION pc_general.sp_fecha(p_error OUT varchar, p_cursor OUT refcursor) AS $$
BEGIN
	OPEN p_cursor FOR SELECT to_char(now(), 'YYYY-MM-DD') AS "FECHA";
END $$ LANGUAGE plpgsql;
CREATE FUNCTION pc_general.sp_hora(p_error OUT varchar, p_cursor OUT refcursor) AS $$
BEGIN
	OPEN p_cursor FOR SELECT to_char(now(), 'HH24:MI:SS') AS "HORA";
END $$ LANGUAGE plpgsql;

-- PC_GENERAL_SALUD: valores de un dominio
CREATE SCHEMA pc_general_salud;
CREATE FUNCTION pc_general_salud.sp_valores_dominio(p_error OUT varchar, p_cursor OUT refcursor, p_campo varchar) AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM dominios WHERE campo = p_campo) THEN
		p_error := 'Dominio inexistente: ' || p_campo;
		RETURN;
	END IF;
	OPEN p_cursor FOR SELECT codigo AS "CODIGO", descripcion AS "DESCRIPCION" FROM dominios WHERE campo = p_campo ORDER BY codigo;
END $$ LANGUAGE plpgsql;

-- PC_SEGURIDAD: acciones del usuario
CREATE SCHEMA pc_seguridad;
CREATE FUNCTION pc_seguridad.sp_acciones_usuario(p_error OUT varchar, p_cursor OUT refcursor, p_usuario varchar) AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM usuarios WHERE usuario = p_usuario) THEN
		p_error := 'Usuario inexistente: ' || p_usuario;
		RETURN;
	END IF;
	OPEN p_cursor FOR SELECT accion AS "ACCION" FROM acciones_usuario WHERE usuario = p_usuario ORDER BY accion;
END $$ LANGUAGE plpgsql;

-- PCW_SEGURIDAD: menu del usuario en una aplicacion, del ultimo item al primero
CREATE SCHEMA pcw_seguridad;
CREATE FUNCTION pcw_seguridad.spw_menu_usuario(p_error OUT varchar, p_cursor OUT refcursor, p_usuario varchar,
		p_aplicacion varchar) AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM usuarios WHERE usuario = p_usuario) THEN
		p_error := 'Usuario inexistente: ' || p_usuario;
		RETURN;
	END IF;
	OPEN p_cursor FOR SELECT nivel_menu AS "NIVEL_MENU", descripcion AS "DESCRIPCION", count(*) OVER () AS "CANTIDAD",
			nivel_acceso AS "NIVEL", modulo_id AS "MODULO_ID"
		FROM menu_usuario WHERE usuario = p_usuario AND aplicacion = p_aplicacion ORDER BY orden DESC;
END $$ LANGUAGE plpgsql;

-- PC_COMBOS: elementos de combos, SP_GEN_<tabla>
CREATE SCHEMA pc_combos;
CREATE FUNCTION pc_combos.sp_gen_tb_paises(p_error OUT varchar, p_cursor OUT refcursor) AS $$
BEGIN
	OPEN p_cursor FOR SELECT codigo AS "CODIGO", descripcion AS "DESCRIPCION" FROM tb_paises ORDER BY codigo;
END $$ LANGUAGE plpgsql;
CREATE FUNCTION pc_combos.sp_gen_tb_recursos(p_error OUT varchar, p_cursor OUT refcursor, p_especialidad varchar) AS $$
BEGIN
	OPEN p_cursor FOR SELECT * FROM tb_recursos WHERE p_especialidad IS NULL OR especialidad = p_especialidad ORDER BY codigo;
END $$ LANGUAGE plpgsql;

-- PC_PERSONAS: paquete de ejemplo de la capa de persistencia
CREATE SCHEMA pc_personas;
CREATE FUNCTION pc_personas.sp_listar_personas(p_error OUT varchar, p_cursor OUT refcursor, p_nombre varchar) AS $$
BEGIN
	OPEN p_cursor FOR SELECT nombre AS "NOMBRE", edad AS "EDAD", saldo AS "SALDO", fecha_alta AS "FECHA_ALTA",
			calle AS "CALLE", telefono AS "TELEFONO"
		FROM personas WHERE p_nombre IS NULL OR nombre LIKE p_nombre ORDER BY nombre;
END $$ LANGUAGE plpgsql;
CREATE FUNCTION pc_personas.sp_contar_personas(p_error OUT varchar, p_cursor OUT refcursor, p_edad_minima numeric) AS $$
BEGIN
	OPEN p_cursor FOR SELECT count(*)::numeric AS "CANTIDAD" FROM personas WHERE edad >= p_edad_minima;
END $$ LANGUAGE plpgsql;
CREATE FUNCTION pc_personas.sp_alta_persona(p_error OUT varchar, p_nombre varchar, p_edad numeric) AS $$
BEGIN
	IF p_nombre IS NULL OR p_nombre = '' THEN
		p_error := 'El nombre es obligatorio';
		RETURN;
	END IF;
	INSERT INTO personas (nombre, edad, saldo, fecha_alta) VALUES (p_nombre, p_edad, 0, now());
	IF p_edad < 18 THEN
		p_error := 'ATENCION: ' || p_nombre || ' es menor de edad';
	END IF;
END $$ LANGUAGE plpgsql;
CREATE FUNCTION pc_personas.fn_cantidad_personas(p_edad_minima numeric) RETURNS numeric AS $$
	SELECT count(*)::numeric FROM personas WHERE edad >= p_edad_minima;
$$ LANGUAGE sql;

GRANT USAGE ON SCHEMA pc_general, pc_general_salud, pc_seguridad, pcw_seguridad, pc_combos, pc_personas TO af_app;
GRANT SELECT, INSERT, UPDATE, DELETE ON ALL TABLES IN SCHEMA public TO af_app;
