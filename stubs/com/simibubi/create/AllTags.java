// Stand-in of Create for this project: Create's tags that the mod uses.
package com.simibubi.create;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class AllTags {
    public enum AllBlockTags {
        SAFE_NBT;

        public final TagKey<Block> tag;

        AllBlockTags() {
            tag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", name().toLowerCase()));
        }
    }
}
