/*
 * Checks two rules of the persistence dictionary: how a stored procedure name is built from an
 * operation code and a table name, and how Field.perform turns a data type and a constraint type
 * into a field-type constant, which the helper tipo reads back.
 */
package org.valtaro.af.jdbc.persistence.dictionary;

import static org.junit.Assert.*;

import org.junit.Test;

public class DictionaryTest {

	@Test
	public void nombreDelProcedimientoPorOperacion() {
		assertEquals("SPW_GEN_ALTA_TB_PAIS", Operation.storedProcedureName(Operation.ALTA, "TB_PAIS"));
		assertEquals("SPW_GEN_BAJA_TB_PAIS", Operation.storedProcedureName(Operation.BAJA, "TB_PAIS"));
		assertEquals("SPW_GEN_MODI_TB_PAIS", Operation.storedProcedureName(Operation.MODIFICA, "TB_PAIS"));
		assertEquals("SPW_GEN_TB_PAIS", Operation.storedProcedureName(Operation.CONSULTA, "TB_PAIS"));
		// An unknown operation code gives the same name as a query, with no operation part.
		assertEquals("SPW_GEN_TB_PAIS", Operation.storedProcedureName(99, "TB_PAIS"));
		// The longer table name comes out shortened, without its final segment.
		assertEquals("SPW_GEN_ALTA_TB_ESPECIALIDADES", Operation.storedProcedureName(Operation.ALTA, "TB_ESPECIALIDADES_MEDICAS"));
	}

	@Test
	public void performDeterminaElTipoDeCampo() {
		assertEquals(Field.TEXTFIELD, tipo("VARCHAR2", null));
		assertEquals(Field.NUMBERFIELD, tipo("NUMBER", "P"));
		assertEquals(Field.BOOLEANFIELD, tipo("CHAR", null));
		assertEquals(Field.DATEFIELD, tipo("DATE", null));
		// The same NUMBER type gives a different field type when the constraint is R instead of P,
		// so the constraint counts as well as the data type.
		assertEquals(Field.MULTIVALUE, tipo("NUMBER", "R"));
	}

	private int tipo(String tipoDato, String restriccion) {
		Field campo = new Field();
		campo.setDataType(tipoDato);
		campo.setConstraintType(restriccion);
		campo.perform();
		return campo.getFieldType();
	}
}
