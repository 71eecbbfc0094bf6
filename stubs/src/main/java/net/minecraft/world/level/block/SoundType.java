// Stand-in for Minecraft's SoundType (host not available here): the sounds a block makes, as ids.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType WOOD = new SoundType(1f, 1f, SoundEvents.WOOD_BREAK, SoundEvents.WOOD_STEP,
            SoundEvents.WOOD_PLACE, SoundEvents.WOOD_HIT, SoundEvents.WOOD_FALL);
    public static final SoundType STONE = of("stone");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType GLASS = of("glass");
    public static final SoundType WOOL = of("wool");
    public static final SoundType CROP = of("crop");
    public static final SoundType SNOW = of("snow");
    public static final SoundType METAL = of("metal");

    private final SoundEvent placeSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        // Only the place sound is kept here, and volume, pitch and the other four sounds are
        // dropped, unlike Minecraft's SoundType, which keeps them all.
        this.placeSound = placeSound;
    }

    private static SoundType of(String name) {
        SoundEvent[] e = new SoundEvent[5];
        String[] kinds = {"break", "step", "place", "hit", "fall"};
        for (int i = 0; i < 5; i++)
            e[i] = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + kinds[i]));
        return new SoundType(1f, 1f, e[0], e[1], e[2], e[3], e[4]);
    }

    public SoundEvent getPlaceSound() { return placeSound; }
}
