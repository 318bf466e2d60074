/*
 * Turns Java bot source into a bot object entirely in memory. The compiler's class output is
 * captured in a map from binary name to bytes, that map goes to the static verifier, and a fresh
 * class loader defines classes only from it. A compile error, a refused class, a class of the
 * wrong type or a failed construction each ends in VerifierException, with the problem in the log.
 */
package nz.ac.renreren.cs.ig.core.services.defaults;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import nz.ac.renreren.cs.ig.core.game.Bot;
import nz.ac.renreren.cs.ig.core.services.BuildProblemCollector;
import nz.ac.renreren.cs.ig.core.services.Builder;
import nz.ac.renreren.cs.ig.core.services.StaticByteCodeVerifier;
import nz.ac.renreren.cs.ig.core.services.VerifierException;

/**
 * Builds a Java bot: compiles the source in memory, has the verifier check the class files, and
 * only then loads them and creates the bot, so none of its code runs before it is verified.
 */
public class DefaultBuilder<B extends Bot> implements Builder<B> {

    /**
     * The source of the class name, as the file name.java.
     */
    static JavaFileObject sourceFile(String name, String source) {
        // The URI path gives the file name, which javac matches against the name of a public
        // top-level class in the source.
        return new SimpleJavaFileObject(URI.create("string:///" + name + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
    }

    @Override
    public B build(String botId, String name, String source, Class<B> botType, StaticByteCodeVerifier verifier, BuildProblemCollector log) throws VerifierException {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // Filled as the compiler writes output; keys are binary names such as MyBot$1 for nested
        // and anonymous classes.
        Map<String, byte[]> classes = new TreeMap<>();
        ForwardingJavaFileManager<?> classFiles = new ForwardingJavaFileManager<>(compiler.getStandardFileManager(null, null, null)) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
                // Every class file the compiler writes goes to memory instead of the disk.
                return new SimpleJavaFileObject(URI.create("class:///" + className + kind.extension), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        return new ByteArrayOutputStream() {
                            @Override
                            public void close() {
                                // The bytes are stored when the compiler closes the stream, that
                                // is once the class file is complete.
                                classes.put(className, toByteArray());
                            }
                        };
                    }
                };
            }
        };
        // The bot compiles against the running program's class path, so it can see the bot type
        // and the game classes.
        List<String> options = List.of("-proc:none", "-classpath", System.getProperty("java.class.path"));
        // call() is false when any compile error occurred; those errors have already gone to the
        // log.
        if (!compiler.getTask(null, classFiles, log::report, options, null, List.of(sourceFile(name, source))).call()) {
            throw new VerifierException();
        }
        // A refusal throws out of build here, so the loader below is never created.
        verifier.verify(classes, botType, log);
        // Loading asks the parent first, so JDK and bot type classes come from there, and only
        // names the parent cannot find reach findClass and the captured bytes.
        ClassLoader loader = new ClassLoader(botType.getClassLoader()) {
            @Override
            protected Class<?> findClass(String className) throws ClassNotFoundException {
                byte[] classFile = classes.get(className);
                if (classFile == null) {
                    throw new ClassNotFoundException(className);
                }
                return defineClass(className, classFile, 0, classFile.length);
            }
        };
        try {
            // The class is loaded without a package, so the source's top-level class must carry
            // the file's name.
            Class<?> botClass = loader.loadClass(name);
            if (!botType.isAssignableFrom(botClass)) {
                log.report(new SimpleDiagnostics(Diagnostic.Kind.ERROR, "The class " + name + " must extend " + botType.getName(), 0));
                throw new VerifierException();
            }
            // The bot class needs a public constructor taking the bot id as its only argument;
            // getConstructor finds only public ones.
            return botType.cast(botClass.getConstructor(String.class).newInstance(botId));
        } catch (ReflectiveOperationException | LinkageError e) {
            // LinkageError also covers class files the JVM rejects and an exception in a static
            // initializer, which arrives as ExceptionInInitializerError.
            log.report(new SimpleDiagnostics(Diagnostic.Kind.ERROR, "The bot " + name + " cannot be created: " + e, 0));
            throw new VerifierException();
        }
    }
}
