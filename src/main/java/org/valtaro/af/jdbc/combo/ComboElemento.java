/*
 * Builds fixed in-memory Combo lists without any database access.
 */
package org.valtaro.af.jdbc.combo;

import java.util.ArrayList;

public class ComboElemento {

        public ComboElemento () {

        }

        /**
         * Returns two entries, codes "1" and "2" with descriptions UNO and DOS, in a new list on
         * each call.
         */
        public ArrayList getCombo () {
            ArrayList lista = new ArrayList();
            Combo combo = new Combo();
            Combo combo1 = new Combo();

            combo.setCodigo("1");
            combo.setDescripcion("UNO");
            lista.add(combo);

            combo1.setCodigo("2");
            combo1.setDescripcion("DOS");
            lista.add(combo1);

            return lista;
        }

        /**
         * Eleven entries: a blank one first, then codes and descriptions "0" through "9".
         */
        public static ArrayList getTablas () {

            Combo dom = null;
            ArrayList valoresTabla = new ArrayList();

            int i = 0;

            dom = new Combo();
            dom.setCodigo("");
            dom.setDescripcion("");
            valoresTabla.add(dom);

            for (i = 0; i < 10; i++) {
                dom = new Combo();
                dom.setCodigo(Integer.toString(i));
                dom.setDescripcion(Integer.toString(i));
                valoresTabla.add(dom);
            }
            return valoresTabla;
        }

}
