// The host's part of Mixin for what no stand-in class can take over: a static @Accessor of the mod's mixin
// config gets the body Mixin gives it (read the target's static field), before anything loads it.
package com.alvevo.lust.example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

final class StaticAccessors {
    private static boolean applied;

    private StaticAccessors() {}

    static synchronized void apply() throws Exception {
        if (applied) return;
        // Set before the work starts, so a later call returns even if this one failed partway.
        applied = true;
        var loader = StaticAccessors.class.getClassLoader();
        JsonObject config;
        try (var reader = new InputStreamReader(loader.getResourceAsStream("reauthlust.mixins.json"))) {
            config = JsonParser.parseReader(reader)
                    .getAsJsonObject();
        }
        // Names in the mixins array are relative to this package, so the class resource for a name
        // C in package a.b is a/b/C.class.
        String pkg = config.get("package").getAsString();
        for (var name : config.getAsJsonArray("mixins")) {
            byte[] bytes;
            try (var in = loader.getResourceAsStream((pkg + "." + name.getAsString()).replace('.', '/') + ".class")) {
                bytes = in.readAllBytes();
            }
            byte[] done = rewrite(bytes);
            // Classes without static accessors are left to load normally. The private lookup is
            // only used to define the class in the same package and class loader as
            // MobGoalsAccessor.
            if (done != null) MethodHandles.privateLookupIn(Class.forName(pkg + ".MobGoalsAccessor"), MethodHandles.lookup()).defineClass(done);
        }
    }

    /** The class with its static accessors reading the target's field, or null when it has none. */
    private static byte[] rewrite(byte[] bytes) {
        // A one-element array so that the anonymous visitor can write into it.
        String[] target = new String[1];
        Map<String, String> fields = new HashMap<>();   // method name + descriptor -> field name
        // First pass, skipping code, to find the target and the static accessors.
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                // Only @Mixin counts; the last class type among its array values becomes the
                // target.
                if (!desc.endsWith("/Mixin;")) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitArray(String n) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visit(String k, Object v) { if (v instanceof Type t) target[0] = t.getInternalName(); }
                        };
                    }
                };
            }
            @Override public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                if ((access & Opcodes.ACC_STATIC) == 0) return null;
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitAnnotation(String a, boolean visible) {
                        // Only an explicit value is recorded, so an @Accessor without one keeps
                        // its body.
                        if (!a.endsWith("/Accessor;")) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visit(String k, Object v) { if (k.equals("value")) fields.put(name + desc, (String) v); }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        // Null means there is nothing to rewrite.
        if (fields.isEmpty() || target[0] == null) return null;
        // COMPUTE_MAXS works out the stack sizes, so visitMaxs(0, 0) below is only a placeholder.
        ClassWriter out = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9, out) {
            @Override public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                MethodVisitor mv = super.visitMethod(access, name, desc, sig, ex);
                String field = fields.get(name + desc);
                if (field == null) return mv;
                mv.visitCode();
                // Reads the target's static field, its type taken from the method's return type.
                mv.visitFieldInsn(Opcodes.GETSTATIC, target[0], field, Type.getReturnType(desc).getDescriptor());
                // A return instruction matching that type: IRETURN for int, ARETURN for an object.
                mv.visitInsn(Type.getReturnType(desc).getOpcode(Opcodes.IRETURN));
                mv.visitMaxs(0, 0);
                mv.visitEnd();
                // Returning null also stops the reader from sending this method's annotations.
                return null;   // the original body is dropped

            }
        }, 0);
        return out.toByteArray();
    }
}
