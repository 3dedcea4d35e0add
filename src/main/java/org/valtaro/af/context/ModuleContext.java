/*
 * Entity holding two private maps, one for action controls and one for parameters, with no
 * accessors.
 */
package org.valtaro.af.context;

import java.util.HashMap;

import org.valtaro.af.framework.Entity;

public class ModuleContext extends Entity {

	private HashMap actionsControlsMap = new HashMap();

	private HashMap parameters = new HashMap();

}
