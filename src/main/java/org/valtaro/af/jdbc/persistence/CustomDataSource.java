/*
 * Serves a list of map rows to JasperReports one row at a time, the column names coming from the
 * keys of the first row. In ordered mode each key carries a numeric position prefix such as
 * "2.NAME". The constructor uses it to order the columns and keeps a lookup from the bare name to
 * the full key. next() moves a shared cursor, index, which getFieldValue and the index-based
 * getters all read, so next() must be called before any value is read. reset() puts the cursor
 * back before the first row.
 */
package org.valtaro.af.jdbc.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * <p>
 * A <tt>JRDataSource</tt> implementation backed by a <tt>Vector</tt> of
 * <tt>HashMap</tt> rows.
 * </p>
 */
public class CustomDataSource implements JRDataSource {

    /**
     * Chooses between prefix-ordered keys, resolved through columnsMap, and plain keys used as
     * they are.
     */
    private boolean ordered = false;
    private Error ERROR = null;
    /**
     * Each element is cast to HashMap wherever it is read, so every row must be one.
     */
    protected Vector data = new Vector();
    /**
     * Column names by position, filled once in the constructor from the first row.
     */
    protected ArrayList nombrescolumnas = new ArrayList();
    /**
     * Bare column name to full prefixed key, for example "NAME" to "2.NAME"; filled only in
     * ordered mode.
     */
    private HashMap columnsMap = new HashMap();
    /**
     * -1 means before the first row; reading a value before next() makes data.get(-1) throw.
     */
    private int index = -1;

    public CustomDataSource() {
    }

    public CustomDataSource(Vector dataNew, boolean ordered) {
        setOrdered(ordered);
        if (dataNew != null) {
            data = dataNew;
            if (!data.isEmpty()) {
                // Only the first row's keys define the columns; keys that appear only in later
                // rows never become columns.
                HashMap rowDefinition = (HashMap) data.firstElement();
                if (isOrdered()) {
                    //Si tiene indices...

                    String[] arrayTemp = new String[rowDefinition.keySet().size()];
                    Iterator iterator = rowDefinition.keySet().iterator();
                    while (iterator.hasNext()) {
                        String object = (String) iterator.next();
                        // For example "3.TOTAL" gives 2, so the key lands in arrayTemp[2].
                        int indice = procesarIndice(object);
                        // Keys without a numeric prefix get -1 and are left out, so their slot
                        // stays null.
                        if (indice != -1) {
                            arrayTemp[indice] = (object == null ? "" : object);
                        }
                    }

                    // Walking the array in slot order makes column position follow the numeric
                    // prefix. A null slot is still added, and its replaceAll call then fails
                    // inside the try, so it gets no columnsMap entry.
                    for (int i = 0; i < arrayTemp.length; i++) {
                        nombrescolumnas.add(arrayTemp[i]);

                        //Agregar en el mapa el nombre de la columna sin indices...
                        try {
                            //Con el replaceAll se quita el indice de la columna...
                            String columnName = arrayTemp[i].replaceAll("^\\d*\\.", "");
                            // The regex removes leading digits and the first dot, so "12.AMOUNT"
                            // is stored under "AMOUNT".
                            columnsMap.put(columnName, arrayTemp[i]);
                        } catch (Exception ex) {
                            System.out.println("ERROR en CustomDataSource: " + ex.getMessage());
                        }
                    }
                } else {
                    // Column order here is the HashMap key iteration order, which is not defined.
                    Iterator iterator = rowDefinition.keySet().iterator();
                    while (iterator.hasNext()) {
                        String object = (String) iterator.next();
                        nombrescolumnas.add(object);
                    }
                }
            }
        }
    }

    /**
     * Same as unordered mode; ordered keeps its default of false.
     */
    public CustomDataSource(Vector dataNew) {
        if (dataNew != null) {
            data = dataNew;
            if (!data.isEmpty()) {
                HashMap rowDefinition = (HashMap) data.firstElement();
                Iterator iterator = rowDefinition.keySet().iterator();
                while (iterator.hasNext()) {
                    String object = (String) iterator.next();
                    nombrescolumnas.add(object);
                }
            }
        }
    }

    public boolean isOrdered() {
        return ordered;
    }

    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }

    /**
     * Obtiene el indice (base cero) del prefijo numerico del nombre de columna,
     * o -1 si no tiene.
     */
    private int procesarIndice(String name) {
        int indice = -1;
        try {
            if (name != null) {
                // Only the text before the first dot is parsed; a name with no dot is parsed
                // whole.
                String[] values = name.split("\\.");
                // The prefix is 1-based: "1.ID" gives 0. A non-numeric prefix throws, and the
                // catch leaves -1.
                indice = Integer.parseInt(values[0]) - 1;
            }
        } catch (Exception ex) {
            System.out.println("AITO: ERROR: CustomDataSource.procesarIndice: " + ex.toString());
        }
        return indice;
    }

    public void reset() { 
        index = -1;
    }

    public int getSize() {
        return data.size();
    }

    public boolean next() throws JRException { 
        // The cursor moves before the check, so after the last row it stays one past the end and
        // every getter would fail.
        index++;
        return index < data.size();
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public Object getFieldValue(JRField field) throws JRException { 
        return getFieldValue(field.getName());
    }

    public Object getFieldValue(String fieldName) throws JRException {

        Object value = null;
        if (isOrdered()) {
            // The report field name carries no prefix, so columnsMap turns it into the stored key;
            // an unknown name gives a null key and therefore a null value.
            value = ((HashMap) data.get(index)).get(columnsMap.get(fieldName));

        } else {
            value = ((HashMap) data.get(index)).get(fieldName);

        }
        return value;
    }

    public String getString(int indx) {
        Object value = null;
        // Only the upper bound is checked; an index at or past the column count yields null.
        if (indx < nombrescolumnas.size()) {
            value = ((HashMap) data.get(index)).get(nombrescolumnas.get(indx));
        }
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    public Double getDouble(int indx) {
        Object value = null;
        if (indx < nombrescolumnas.size()) {
            value = ((HashMap) data.get(index)).get(nombrescolumnas.get(indx));
        }
        if (value != null) {
            // The value's text is parsed, so a value that is not numeric throws
            // NumberFormatException.
            return new Double((value.toString()));
        }
        return null;
    }

    public Object getObject(int indx) {
        Object value = null;
        if (indx < nombrescolumnas.size()) {
            value = ((HashMap) data.get(index)).get(nombrescolumnas.get(indx));
        }
        return value;
    }

    /**
     * Returns null both for an index out of range and for a null name slot.
     */
    public String getColumnName(int k) {
        if (k < nombrescolumnas.size()) {
            if (nombrescolumnas.get(k) != null) {
                return (nombrescolumnas.get(k).toString());
            }
            return null;
        }
        return null;
    }

    public int getColumnCount() {
        return nombrescolumnas.size();
    }
}
