// Stand-in for the install toolkit's code behind the basic page templates: only the property name that the
// director unsets.
package com.mentor.install.toolkit.customdialogs.templates.basic_templates;

public class BasicDialogsCodelet
{
	// the selections that the templates' iterations left in the store
	public static final String TK_ITERATIONS_SELECTIONS = "tk.iterations.selections";
}
