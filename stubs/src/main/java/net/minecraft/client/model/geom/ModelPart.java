// Stand-in for Minecraft's ModelPart (host not available here): a baked model layer, kept by name; nothing is drawn.
package net.minecraft.client.model.geom;

public final class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) {
        this.layer = layer;
    }

    @Override
    public String toString() { return "ModelPart[" + layer + "]"; }
}
