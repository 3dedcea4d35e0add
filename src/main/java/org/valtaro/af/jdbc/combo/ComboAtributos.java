/*
 * Serializable option entry with a code, an attribute and a text, plus three more strings that
 * GenerarCombo fills only for TB_RECURSOS rows. All fields except tieneAgenda are fixed after
 * construction.
 */
package org.valtaro.af.jdbc.combo;

import java.io.Serializable;

public class ComboAtributos implements Serializable {

        private String codigo;
        private String atributo;
        private String text;
        private String especialidad;
        private String fecha_baja;
        private String tieneAgenda;

        public ComboAtributos (String codigo, String atributo, String text, String especialidad, String fecha_baja, String tieneAgenda) {
            this.codigo = codigo;
            this.atributo = atributo;
            this.text = text;
            this.especialidad = especialidad;
            this.fecha_baja = fecha_baja;
            this.tieneAgenda = tieneAgenda;
        }

        public String getCodigo () {
            return codigo;
        }

        public String getAtributo () {
            return atributo;
        }

        public String getText () {
            return text;
        }

        public String getEspecialidad () {
            return especialidad;
        }

        public String getFechaBaja () {
            return fecha_baja;
        }

        public void setTieneAgenda (String tieneAgenda) {
            this.tieneAgenda = tieneAgenda;
        }

        /**
         * Replaces null with "S" and stores it, so a null from the constructor or the setter reads
         * back as "S" from then on.
         */
        public String getTieneAgenda () {
            if (tieneAgenda == null) {
                tieneAgenda = "S";
            }
            return tieneAgenda;
        }
}
