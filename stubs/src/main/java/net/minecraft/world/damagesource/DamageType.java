// Stand-in for Minecraft's DamageType (host not available here): the message id of a kind of damage.
package net.minecraft.world.damagesource;

public record DamageType() {}
