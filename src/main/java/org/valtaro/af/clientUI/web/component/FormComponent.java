/*
 * Contract for named, identified form inputs that can be marked required, report emptiness and
 * carry a Validator.
 */
package org.valtaro.af.clientUI.web.component;

import org.valtaro.af.clientUI.util.validators.Validator;

public interface FormComponent {

	public void setIsRequired(boolean required);

	public boolean getIsRequired();

	public void setValidator(Validator v);

	public Validator getValidator();

	public boolean isEmpty();
	public void setName(String n);

	public String getName() ;

	public void setId(String n) ;

	public String getId();

}
