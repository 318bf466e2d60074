/*
 * A fixed Diagnostic built from a kind, a message and a line, used by the verifiers and builders
 * for problems without a compiler position.
 */
package nz.ac.renreren.cs.ig.core.services.defaults;

import java.util.Locale;

import javax.tools.Diagnostic;

/**
 * A problem with a line number and no source or position.
 */
public class SimpleDiagnostics implements Diagnostic<Object> {

    private final Kind kind;
    private final String message;
    private final long lineNumber;

    public SimpleDiagnostics(Kind kind, String message, long lineNumber) {
        this.kind = kind;
        this.message = message;
        this.lineNumber = lineNumber;
    }

    @Override
    public Kind getKind() {
        return kind;
    }

    @Override
    public Object getSource() {
        return null;
    }

    @Override
    public long getPosition() {
        // NOPOS tells readers of the diagnostic that no character position is known.
        return NOPOS;
    }

    @Override
    public long getStartPosition() {
        return NOPOS;
    }

    @Override
    public long getEndPosition() {
        return NOPOS;
    }

    @Override
    public long getLineNumber() {
        // The builders pass 0 when no line applies, such as for a refused class.
        return lineNumber;
    }

    @Override
    public long getColumnNumber() {
        return NOPOS;
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public String getMessage(Locale locale) {
        // The locale is ignored; Play passes null.
        return message;
    }
}
