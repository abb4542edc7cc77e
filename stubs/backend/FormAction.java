/*
 * Stand-in for the business backend: one action of a form page (Login.ashx, Update.ashx), chosen
 * by the form field "action"; its answer is the page's text.
 */
package backend;

public interface FormAction
{
	String run(FormCall call) throws Exception;
}
