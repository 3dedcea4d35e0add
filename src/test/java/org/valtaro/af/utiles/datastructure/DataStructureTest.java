/*
 * Builds small trees of Modulo and AbstractEntityNode by adding each child under a parent code and
 * then finding nodes by code, and checks the text form and attributes of TreeNode. addNodo returns
 * false when the parent code is not in the tree, and ContextoModulo works as a store of modules
 * keyed by code that can be reset.
 */
package org.valtaro.af.utiles.datastructure;

import static org.junit.Assert.*;

import org.junit.Test;
import org.valtaro.af.context.ContextoModulo;
import org.valtaro.af.domain.Modulo;

public class DataStructureTest {

	private static Modulo modulo(String codigo) {
		Modulo modulo = new Modulo();
		modulo.setCodModulo(codigo);
		modulo.setCodAplicacion("SALUD");
		return modulo;
	}

	@Test
	public void arbolDeModulos() {
		Modulo raiz = modulo(null);
		raiz.setIsRoot(true);
		Modulo pacientes = modulo("2"), alta = modulo("3");
		// Children go under codes already in the tree, and code 9 is nowhere in it, so the third
		// add fails.
		assertTrue(raiz.addNodo(pacientes, "1"));
		assertTrue(raiz.addNodo(alta, "2"));
		assertFalse(raiz.addNodo(modulo("4"), "9"));

		assertSame(alta, raiz.busquedaNodo("3"));
		// Adding a node links it to its parent and marks it as a leaf.
		assertSame(pacientes, alta.getModuloParent());
		assertTrue(alta.isIsLeaf());
		assertFalse(pacientes.isIsRoot());
		// Two modules with the same code and application compare equal, even though only one of
		// them is in the tree.
		assertEquals(modulo("3"), alta);

		ContextoModulo contexto = new ContextoModulo();
		contexto.addModulo(alta);
		assertSame(alta, contexto.getModulo("3"));
		contexto.resetModulos();
		assertTrue(contexto.isModulosEmpty());
	}

	@Test
	public void arbolDeEntidades() {
		AbstractEntityNode raiz = new AbstractEntityNode();
		raiz.setIsRoot(true);
		AbstractEntityNode hijo = new AbstractEntityNode(), nieto = new AbstractEntityNode();
		hijo.setCodNodo("2");
		nieto.setCodNodo("3");
		assertTrue(raiz.addNodo(hijo, "1"));
		assertTrue(raiz.addNodo(nieto, "2"));
		// A node under a missing parent code is rejected, and searching for that code gives null.
		assertFalse(raiz.addNodo(new AbstractEntityNode(), "7"));
		assertSame(nieto, raiz.getNodo("3"));
		assertSame(hijo, nieto.getParent());
		assertNull(raiz.busquedaNodo("7"));
	}

	@Test
	public void treeNodeMuestraSusHijos() {
		TreeNode raiz = new TreeNode(), hijo = new TreeNode();
		raiz.setId("1");
		hijo.setText("Pacientes");
		raiz.getChildren().add(hijo);
		TreeNode otroHijo = new TreeNode();
		otroHijo.setText("Turnos");
		raiz.getChildren().add(otroHijo);
		raiz.setAttribute("url", "pacientes.do");
		// toString includes each child's text as well as the node's own id.
		assertTrue(raiz.toString().contains("id: 1"));
		assertTrue(raiz.toString().contains("text: Pacientes"));
		assertTrue(raiz.toString().contains("text: Turnos"));
		assertEquals("pacientes.do", raiz.getAttribute("url"));
	}
}
