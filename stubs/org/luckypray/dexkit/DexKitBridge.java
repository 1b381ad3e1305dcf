// Stand-in for DexKit's DexKitBridge (org.luckypray.dexkit), which no registry serves. Written from
// this app's calls only: instead of a dex file it reads the JVM class files of the stand-in host
// (a directory or a zip/jar at the given path) and matches their methods by the matchers' criteria.
package org.luckypray.dexkit;

import org.luckypray.dexkit.query.FindMethod;
import org.luckypray.dexkit.result.MethodData;
import org.luckypray.dexkit.result.MethodDataList;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

public final class DexKitBridge implements AutoCloseable {
    private final Map<String, MethodData> methods = new LinkedHashMap<>();

    private DexKitBridge(String path) throws IOException {
        Path root = Path.of(path);
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    if (file.toString().endsWith(".class")) {
                        try (InputStream input = Files.newInputStream(file)) { read(input); }
                    }
                }
            }
        } else {
            try (ZipFile zip = new ZipFile(path)) {
                for (var entry : java.util.Collections.list(zip.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream input = zip.getInputStream(entry)) { read(input); }
                    }
                }
            }
        }
    }

    public static DexKitBridge create(String path) {
        try {
            return new DexKitBridge(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public MethodDataList findMethod(FindMethod query) {
        MethodDataList found = new MethodDataList();
        for (MethodData method : methods.values()) {
            if (query.covers(method.className) && query.matcher().matches(
                    method.className, method.name, method.descriptor, method)) found.add(method);
        }
        return found;
    }

    @Override
    public void close() {
        methods.clear();
    }

    /** Records, per method, the strings it loads and the methods and fields it refers to. */
    private void read(InputStream input) throws IOException {
        new ClassReader(input).accept(new ClassVisitor(Opcodes.ASM9) {
            private String owner;

            @Override
            public void visit(int version, int access, String name, String signature,
                              String superName, String[] interfaces) {
                owner = name.replace('/', '.');
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor,
                                             String signature, String[] exceptions) {
                if (name.startsWith("<")) return null;
                Set<String> strings = new HashSet<>();
                List<String[]> invokes = new ArrayList<>();
                List<String[]> fields = new ArrayList<>();
                new MethodData(owner, name, descriptor, strings, invokes, fields, methods);
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public void visitLdcInsn(Object value) {
                        if (value instanceof String text) strings.add(text);
                    }

                    @Override
                    public void visitInvokeDynamicInsn(String name, String descriptor,
                                                       Handle bootstrap, Object... arguments) {
                        // javac's string concatenation keeps its constant parts in the recipe,
                        // where a dex file has them as separate strings.
                        if (arguments.length > 0 && arguments[0] instanceof String recipe) {
                            for (String part : recipe.split("[\u0001\u0002]")) {
                                if (!part.isEmpty()) strings.add(part);
                            }
                        }
                    }

                    @Override
                    public void visitMethodInsn(int opcode, String owner, String name,
                                                String descriptor, boolean isInterface) {
                        invokes.add(new String[]{owner.replace('/', '.'), name, descriptor});
                    }

                    @Override
                    public void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
                        fields.add(new String[]{owner.replace('/', '.'), name, descriptor});
                    }
                };
            }
        }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
