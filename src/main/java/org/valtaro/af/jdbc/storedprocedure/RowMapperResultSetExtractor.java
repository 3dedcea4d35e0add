/*
 * Maps rows into a list, optionally capped, dropping null results and folding consecutive equal
 * joinable Entity rows into the first one through join.
 */
package org.valtaro.af.jdbc.storedprocedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.valtaro.af.framework.Entity;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;

public class RowMapperResultSetExtractor implements ResultSetExtractor {

	private final RowMapper rowMapper;
	private final int rowsExpected;

	public RowMapperResultSetExtractor(RowMapper rowMapper) {
		this(rowMapper, 0);
	}
	
	public RowMapperResultSetExtractor(RowMapper rowMapper, int rowsExpected) {
		Assert.notNull(rowMapper, "RowMapper is required");
		this.rowMapper = rowMapper;
		this.rowsExpected = rowsExpected;
	}

	public Object extractData(ResultSet rs) throws SQLException {
		return this.extractData(rs, -1); 
	}

	//lee como máximo maxRows filas; -1 sin límite
	public Object extractData(ResultSet rs, int maxRows) throws SQLException {
		List results = (this.rowsExpected > 0 ? new ArrayList(this.rowsExpected) : new LinkedList());
		int rowNum = 0;

		Object previous = null;
		// next() runs before the cap check, so with maxRows 2 the cursor moves onto a third row
		// that is never mapped; rowNum counts merged and null rows too, and a negative cap other
		// than -1 reads nothing.
		while (rs.next() && (maxRows == -1 || (maxRows > -1 && rowNum < maxRows))){
			Object object = this.rowMapper.mapRow(rs, rowNum++);
			boolean addToResults = true;
			if (object != null && ((object instanceof Entity)) && ((Entity)object).isJoineable()){
				// previous tracks only joinable entities, so rows A1, A2, B with A1 equal to A2
				// yield [A1 joined with A2, B].
				if (previous != null && object.equals(previous)){
					(( Entity) previous).join(( Entity) object);
					addToResults = false;
				}
				else{
					previous = object;
				}
			}
			if (addToResults && (object != null)){		
				results.add(object);
			}
		}
		
		return results;
	}

}
