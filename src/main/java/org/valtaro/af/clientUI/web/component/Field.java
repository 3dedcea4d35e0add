/*
 * Abstract base for form fields that holds a label, description, value, template and an int type
 * code.
 */
package org.valtaro.af.clientUI.web.component;


public abstract class Field implements Component {

	 /**
	  * The type codes run from 0 to 11 and are instance constants, not static ones.
	  */
	 public final int HIDDEN = 0 ;
	 public final int TEXT = 1 ;
	 public final int SELECT = 2 ;
	 public final int RADIO_BUTTON = 3 ;
	 public final int CHECK_BOX = 4 ;
	 public final int TEXT_AREA = 5 ;
	 public final int SUBMIT_BUTTON = 6 ;
	 public final int RESET_BUTTON = 7 ;
	 public final int IMAGE_BUTTON = 8 ;
	 public final int BUTTON = 9 ;
	 public final int LINK = 10 ;
	 public final int LIST = 11 ;

	 private String label ;
	 private String description ;
	 private int type ;
     private String value ;


	 private Template template;




	/**
	 * Always reports "Field", whatever the int type code holds.
	 */
	public String getType(){
		return "Field";
	}

}
