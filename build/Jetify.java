// Build tool (run by build/jetify.sh): converts support-library archives to AndroidX with jetifier's Processor.
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Usage: java -cp jetifier-classpath build/Jetify.java in1 out1 [in2 out2 ...] */
public class Jetify {
    /**
     * Prefix of the jetifier class names, all of which are looked up by reflection below.
     */
    private static final String PKG = "com.android.tools.build.jetifier.";

    public static void main(String[] args) throws Exception {
        // Loads jetifier's default config through invoke, which handles both a static method and a
        // Kotlin object's INSTANCE.
        Object config = invoke(Class.forName(PKG + "core.config.ConfigParser"), "loadDefaultConfig");
        Class<?> processorClass = Class.forName(PKG + "processor.Processor");
        Object processor = create(processorClass, config);
        Class<?> mapping = Class.forName(PKG + "processor.FileMapping");
        Set<Object> files = new LinkedHashSet<>();
        // Arguments are read as input/output pairs. With an odd count the last input has no output
        // and is skipped; three arguments build one mapping.
        for (int i = 0; i + 1 < args.length; i += 2) {
            files.add(mapping.getConstructor(File.class, File.class).newInstance(new File(args[i]), new File(args[i + 1])));
        }
        // transform2(input, copyUnmodifiedLibsAlso = true, skipLibsWithAndroidXReferences = false)
        Method transform = find(processorClass, "transform2", "transform");
        Object[] values = new Object[transform.getParameterCount()];
        values[0] = files;
        // Index 1 gets true and every later index gets false; a transform with a single parameter
        // receives only the set.
        for (int i = 1; i < values.length; i++) values[i] = i == 1;
        transform.invoke(processor, values);
        // Each output path (odd index) must exist as a file afterwards, or the build fails with
        // IllegalStateException.
        for (int i = 1; i < args.length; i += 2) {
            if (!new File(args[i]).isFile()) throw new IllegalStateException("jetifier wrote no " + args[i]);
            System.out.println("jetified " + args[i]);
        }
    }

    /** The newest createProcessorN of the companion, with defaults: fallback for missing types on, the rest off. */
    private static Object create(Class<?> processorClass, Object config) throws Exception {
        // The Kotlin companion object, read from the static Companion field.
        Object companion = processorClass.getField("Companion").get(null);
        List<Method> candidates = new ArrayList<>();
        for (Method m : companion.getClass().getMethods()) {
            // Names containing "$", such as Kotlin's synthetic default-argument variants, are
            // skipped. Only methods whose first parameter accepts the config are kept.
            if (m.getName().startsWith("createProcessor") && !m.getName().contains("$")
                    && m.getParameterCount() > 0 && m.getParameterTypes()[0].isInstance(config)) {
                candidates.add(m);
            }
        }
        // Names are sorted descending, so createProcessor3 comes before createProcessor2 and then
        // createProcessor. Methods with the same name are ordered by fewer parameters first.
        candidates.sort((a, b) -> a.getName().equals(b.getName())
                ? a.getParameterCount() - b.getParameterCount() : b.getName().compareTo(a.getName()));
        // Thrown if there are no candidates. Otherwise each failed attempt replaces it, so the
        // last candidate's failure is what surfaces.
        Exception failure = new IllegalStateException("no createProcessor in " + processorClass);
        for (Method m : candidates) {
            // boolean order: reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures
            Object[] values = new Object[m.getParameterCount()];
            values[0] = config;
            int flag = 0;
            for (int i = 1; i < values.length; i++) {
                // Boolean parameters are counted in order, and only the third (flag value 2 before
                // incrementing) gets true. Parameters that are not boolean get null.
                values[i] = m.getParameterTypes()[i] == boolean.class ? (Object) (flag++ == 2) : null;
            }
            // A candidate that throws is skipped, and the next one is tried.
            try {
                return m.invoke(companion, values);
            } catch (ReflectiveOperationException | RuntimeException e) {
                failure = e;
            }
        }
        throw failure;
    }

    private static Method find(Class<?> type, String... names) {
        for (String name : names) {
            // Matches only a method whose first parameter type is exactly Set. Names are tried in
            // the given order, so transform2 wins over transform.
            for (Method m : type.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() > 0 && m.getParameterTypes()[0] == Set.class) return m;
            }
        }
        throw new IllegalStateException("no transform method in " + type);
    }

    /** A Kotlin object's method: static when @JvmStatic, else on its INSTANCE. */
    private static Object invoke(Class<?> type, String name) throws Exception {
        Method m = type.getMethod(name);
        // A static method takes a null receiver; otherwise the object's INSTANCE field supplies
        // it.
        return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : type.getField("INSTANCE").get(null));
    }
}
