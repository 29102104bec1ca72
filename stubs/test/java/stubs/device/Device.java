package stubs.device;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.Function;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the phone's own system under the app, as its file system, its log ("logcat -d")
 * and its system properties ("getprop"). A test that runs with Device.Runner names in
 * {@code @Config(instrumentedPackages)} the packages whose code reaches the device; there, in
 * place of the host's, "/" and each absolute path below it are those of the folder root() (the
 * test puts the device's files there with file()), except the app's own directories, which lie in
 * the host's temporary folder; "logcat -d" gives the lines of log(), and "getprop" the properties
 * of setProperty(). Any other program is not on the device. Each test starts with an empty device;
 * while the application starts, before it, the host answers.
 */
public final class Device {

    private static final String TEMP = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
    private static File root;
    private static final StringBuilder log = new StringBuilder();
    private static final Map<String, String> properties = new TreeMap<>();

    /** The device's root folder; null while no test runs on the device. */
    public static synchronized File root() {
        return root;
    }

    /** A new, empty device for a test, or none while the application starts. */
    private static synchronized void start(final boolean empty) throws IOException {
        root = empty ? Files.createTempDirectory("device").toFile() : null;
        log.setLength(0);
        properties.clear();
    }

    /** Puts a file with the text at the device's absolute path. */
    public static File file(final String path, final String text) throws IOException {
        final File file = new File(root(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static synchronized void log(final String line) {
        log.append(line).append('\n');
    }

    public static synchronized void setProperty(final String name, final String value) {
        properties.put(name, value);
    }

    private static File onDevice(final File file) {
        final String path = file.getAbsolutePath();
        final File root = path.startsWith(TEMP) ? null : root();
        return root == null ? file : new File(root, path);
    }

    // The calls that reach the device in place of the host.

    static boolean canRead(final File file) { return onDevice(file).canRead(); }
    static boolean canWrite(final File file) { return onDevice(file).canWrite(); }
    static boolean canExecute(final File file) { return onDevice(file).canExecute(); }
    static boolean exists(final File file) { return onDevice(file).exists(); }
    static boolean isFile(final File file) { return onDevice(file).isFile(); }
    static boolean isDirectory(final File file) { return onDevice(file).isDirectory(); }
    static long length(final File file) { return onDevice(file).length(); }

    static File[] listFiles(final File directory) {
        final String[] names = onDevice(directory).list();
        if (names == null) {
            return null;
        }
        final File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(directory, names[i]);
        }
        return files;
    }

    static Path get(final String first, final String[] more) {
        // The result is always absolute, where Paths.get keeps a relative path relative.
        final Path path = Paths.get(first, more).toAbsolutePath();
        final File root = path.startsWith(TEMP) ? null : root();
        return root == null ? path : Paths.get(root.getPath(), path.toString());
    }

    static Process exec(final Runtime runtime, final String command) throws IOException {
        return run(Arrays.asList(command.trim().split("\\s+")));
    }

    static Process exec(final Runtime runtime, final String[] command) throws IOException {
        return run(Arrays.asList(command));
    }

    /**
     * The builder's directory, environment and redirects are ignored, unlike ProcessBuilder.start
     * on a real system.
     */
    static Process start(final ProcessBuilder builder) throws IOException {
        return run(builder.command());
    }

    private static synchronized Process run(final List<String> command) throws IOException {
        final String program = new File(command.get(0)).getName();
        final StringBuilder output = new StringBuilder();
        // Arguments other than -d are not read, so a filter or tag given to logcat changes nothing
        // here, unlike the device's logcat.
        if (program.equals("logcat") && command.contains("-d")) {
            output.append(log);
        } else if (program.equals("getprop")) {
            for (Map.Entry<String, String> property : properties.entrySet()) {
                output.append('[').append(property.getKey()).append("]: [").append(property.getValue()).append("]\n");
            }
        } else {
            throw new IOException("Cannot run program \"" + command.get(0) + "\": not on the device");
        }
        final byte[] bytes = output.toString().getBytes(StandardCharsets.UTF_8);
        return new Process() {
            @Override public OutputStream getOutputStream() { return new ByteArrayOutputStream(); }
            @Override public InputStream getInputStream() { return new ByteArrayInputStream(bytes); }
            @Override public InputStream getErrorStream() { return new ByteArrayInputStream(new byte[0]); }
            @Override public int waitFor() { return 0; }
            @Override public int exitValue() { return 0; }
            @Override public void destroy() {}
        };
    }

    /**
     * Points the calls of the instrumented code at the device's; a form of a call that the device
     * does not answer stays the host's.
     */
    public static final class Calls extends Interceptor {

        public Calls() {
            super(new MethodRef(File.class, "canRead"), new MethodRef(File.class, "canWrite"),
                    new MethodRef(File.class, "canExecute"), new MethodRef(File.class, "exists"),
                    new MethodRef(File.class, "isFile"), new MethodRef(File.class, "isDirectory"),
                    new MethodRef(File.class, "length"), new MethodRef(File.class, "listFiles"),
                    new MethodRef(Paths.class, "get"), new MethodRef(Runtime.class, "exec"),
                    new MethodRef(ProcessBuilder.class, "start"));
        }

        @Override
        public Function<Object, Object> handle(final MethodSignature signature) {
            throw new UnsupportedOperationException(signature.toString());
        }

        @Override
        public MethodHandle getMethodHandle(final String name, final MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            final MethodHandles.Lookup lookup = MethodHandles.lookup();
            for (Method method : Device.class.getDeclaredMethods()) {
                if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                        && Arrays.equals(method.getParameterTypes(), type.parameterArray())) {
                    return lookup.unreflect(method);
                }
            }
            return name.equals("get")
                    ? lookup.findStatic(Paths.class, name, type)
                    : lookup.findVirtual(type.parameterType(0), name, type.dropParameterTypes(0, 1));
        }
    }

    /** Runs a test on the device. */
    public static final class Runner extends RobolectricTestRunner {

        public Runner(final Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            final List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
            interceptors.add(new Calls());
            return interceptors;
        }

        @Override
        protected void beforeTest(final Sandbox sandbox, final FrameworkMethod method, final Method bootstrappedMethod)
                throws Throwable {
            final Method start = sandbox.bootstrappedClass(Device.class).getDeclaredMethod("start", boolean.class);
            start.setAccessible(true);
            start.invoke(null, false);
            super.beforeTest(sandbox, method, bootstrappedMethod);
            start.invoke(null, true);
        }
    }

    private Device() {}
}
