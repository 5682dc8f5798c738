/*
 * Decides once per VertexConsumer class, cached by ClassValue, whether the class inherits
 * VertexConsumer's own public four-argument methods unchanged. The methods checked are those
 * taking a Matrix4fc then three floats, and setNormal taking a PoseStack.Pose then three floats. A
 * class passes only if at least one of each kind exists and none is declared outside
 * VertexConsumer, so any override of either overload rejects it.
 */
package com.obnevio.senkosbertmesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Method;

import org.joml.Matrix4fc;

public final class ConsumerCompatibility {
    private static final ClassValue<Boolean> COMPATIBLE = new ClassValue<>() {
        protected Boolean computeValue(Class<?> type) {
            boolean matrix=false, normal=false;
            try {
                for(Method method:type.getMethods()) {
                    Class<?>[] args=method.getParameterTypes();
                    if(args.length!=4 || args[1]!=float.class || args[2]!=float.class || args[3]!=float.class) continue;
                    if(args[0]==Matrix4fc.class) {
                        if(method.getDeclaringClass()!=VertexConsumer.class) return false;
                        matrix=true;
                    } else if(args[0]==PoseStack.Pose.class && method.getName().equals("setNormal")) {
                        if(method.getDeclaringClass()!=VertexConsumer.class) return false;
                        normal=true;
                    }
                }
            } catch(RuntimeException ignored) {return false;}
            return matrix && normal;
        }
    };

    private ConsumerCompatibility() {}

    public static boolean supports(VertexConsumer consumer) {
        return COMPATIBLE.get(consumer.getClass());
    }
}
