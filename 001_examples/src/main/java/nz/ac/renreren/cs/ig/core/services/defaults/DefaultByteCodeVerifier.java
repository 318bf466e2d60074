/*
 * Builds a set of permitted class names, then scans each class file's constant pool with ASM and
 * collects every referenced class that is neither in the set nor in a permitted JDK package.
 * Refused names are reported in sorted order, one problem each, before a single VerifierException
 * is thrown.
 */
package nz.ac.renreren.cs.ig.core.services.defaults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.tools.Diagnostic;

import org.objectweb.asm.ClassReader;

import nz.ac.renreren.cs.ig.core.services.BuildProblemCollector;
import nz.ac.renreren.cs.ig.core.services.StaticByteCodeVerifier;
import nz.ac.renreren.cs.ig.core.services.VerifierException;

/**
 * Refuses bot classes that name any class outside a list: the bot's own classes, the bot type
 * and its supertypes, the classes given to the constructor, and a safe part of the JDK.
 */
public class DefaultByteCodeVerifier implements StaticByteCodeVerifier {

    /**
     * The class-file format's constant-pool tag for a class reference.
     */
    private static final int CONSTANT_CLASS = 7;
    private static final List<String> FORBIDDEN_IN_JAVA_LANG = Arrays.asList(
            "System", "Runtime", "Thread", "ThreadGroup", "Process", "ProcessBuilder", "ClassLoader", "Class");
    // javac emits these for string concatenation and lambdas
    private static final List<String> ALLOWED_IN_JAVA_LANG_INVOKE = Arrays.asList(
            "java.lang.invoke.StringConcatFactory", "java.lang.invoke.LambdaMetafactory", "java.lang.invoke.MethodHandles$Lookup");

    private final Class<?>[] allowed;

    public DefaultByteCodeVerifier(Class[] allowed) {
        this.allowed = allowed;
    }

    @Override
    public void verify(Map<String, byte[]> classes, Class<?> botType, BuildProblemCollector log) throws VerifierException {
        // The bot's own classes may refer to each other.
        Set<String> allowedNames = new HashSet<>(classes.keySet());
        List<Class<?>> types = new ArrayList<>(Arrays.asList(allowed));
        types.add(botType);
        // types grows while it is walked, giving a breadth-first walk up every supertype; add
        // returning false skips a type already seen, so a shared interface is expanded once.
        for (int i = 0; i < types.size(); i++) {
            Class<?> type = types.get(i);
            if (allowedNames.add(type.getName())) {
                if (type.getSuperclass() != null) {
                    types.add(type.getSuperclass());
                }
                types.addAll(Arrays.asList(type.getInterfaces()));
            }
        }
        Set<String> refused = new TreeSet<>();
        for (byte[] classFile : classes.values()) {
            ClassReader reader = new ClassReader(classFile);
            // readUTF8 needs a scratch buffer as long as the longest string in the pool.
            char[] buffer = new char[reader.getMaxStringLength()];
            // Pool index 0 is unused in the class-file format, so items start at 1; getItem gives
            // the offset just past an entry's tag byte, hence the tag at offset - 1.
            for (int item = 1; item < reader.getItemCount(); item++) {
                int offset = reader.getItem(item);
                // The offset is 0 for the unused slot after a long or double entry.
                if (offset > 0 && reader.readByte(offset - 1) == CONSTANT_CLASS) {
                    // array classes are named by their descriptor, such as [Ljava/lang/String;
                    String name = reader.readUTF8(offset, buffer).replaceAll("^\\[+L?|;$", "").replace('/', '.');
                    if (name.length() > 1 && !allowedNames.contains(name) && !isAllowedInJDK(name)) {
                        refused.add(name);
                    }
                }
            }
        }
        // The TreeSet yields refused names in alphabetical order, each reported once however many
        // classes use it.
        for (String name : refused) {
            log.report(new SimpleDiagnostics(Diagnostic.Kind.ERROR, "Your code must not use the class " + name, 0));
        }
        if (!refused.isEmpty()) {
            throw new VerifierException();
        }
    }

    private static boolean isAllowedInJDK(String name) {
        String packageName = name.substring(0, Math.max(0, name.lastIndexOf('.')));
        // Drops the package and any nested part: for java.lang.Thread$State the package is
        // java.lang, the rest Thread$State, and the check uses Thread, so it is refused.
        String outerName = name.substring(packageName.length() + 1).replaceAll("\\$.*", "");
        // Packages are compared exactly, so java.util.concurrent.Executors or
        // java.lang.reflect.Method is refused.
        return (packageName.equals("java.lang") && !FORBIDDEN_IN_JAVA_LANG.contains(outerName))
                || packageName.equals("java.util") || packageName.equals("java.util.function")
                || ALLOWED_IN_JAVA_LANG_INVOKE.contains(name);
    }
}
