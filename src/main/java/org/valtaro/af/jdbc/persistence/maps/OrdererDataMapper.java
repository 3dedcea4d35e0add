/*
 * Spring RowMapper that turns each result row into a HashMap whose keys put the column's 1-based
 * position in front of its trimmed name.
 */
package org.valtaro.af.jdbc.persistence.maps;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

import org.springframework.jdbc.core.RowMapper;

public class OrdererDataMapper extends org.valtaro.af.framework.Object implements RowMapper {



  public OrdererDataMapper() {
  }
/**
* Select query.
*/
  public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
   HashMap dataRow = new HashMap();
   try {
	  ResultSetMetaData RSMD = rs.getMetaData();
	  for(int i=1; i<=RSMD.getColumnCount(); i++) {
          // For example, a second column named "NAME " gets the key "2.NAME", so repeated column
          // names stay distinct and the column order can be read back from the keys.
          dataRow.put(i+"."+RSMD.getColumnName(i).trim(), rs.getObject(i));
	  }
   }
   catch(Exception ex) {
      ERROR(ex.toString());
      throw new SQLException(ex.toString());
   }
   return dataRow;
  }
}
