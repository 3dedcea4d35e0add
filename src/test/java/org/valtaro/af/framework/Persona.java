/*
 * Test entity whose fields cover the target types EntityFactory converts into: String, int, long,
 * double, float, boolean, a nested entity and two collections. Only nombre and edad have setters,
 * so the other fields are filled through the fields themselves.
 */
package org.valtaro.af.framework;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/** Entidad de prueba: una persona con su direccion y sus telefonos. */
public class Persona extends Entity {
	private String nombre;
	private int edad;
	private long documento;
	private double saldo;
	private float peso;
	private boolean activo;
	private String fechaAlta;
	private String importe;
	private Direccion direccion;
	/**
	 * Starts as an empty Vector, so an entity added through EntityFactory is appended and the size
	 * begins at 0.
	 */
	private Vector telefonos = new Vector();
	/**
	 * Kept null and without an accessor, so that a dotted path running through a null list can be
	 * tested.
	 */
	private List anteriores;

	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public int getEdad() { return edad; }
	public void setEdad(int edad) { this.edad = edad; }
	public long getDocumento() { return documento; }
	public double getSaldo() { return saldo; }
	public float getPeso() { return peso; }
	public boolean getActivo() { return activo; }
	public String getFechaAlta() { return fechaAlta; }
	public Direccion getDireccion() { return direccion; }
	public String getImporte() { return importe; }
	public Collection getTelefonos() { return telefonos; }
}
