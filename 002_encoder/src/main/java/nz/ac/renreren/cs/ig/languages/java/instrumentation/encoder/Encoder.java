/*
 * Contract for writing any object as text into a shared builder.
 */
package nz.ac.renreren.cs.ig.languages.java.instrumentation.encoder;

public interface Encoder {

	public void stringify(Object obj,StringBuilder jsonBuilder);
}
