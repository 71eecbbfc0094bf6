// Stand-in for Minecraft's ModelPart (host not available here): a baked model layer, kept by name; nothing is drawn.
package net.minecraft.client.model.geom;

public final class ModelPart {
    public ModelPart(ModelLayerLocation layer) {
    }
}
