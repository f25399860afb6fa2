// Stand-in of Minecraft for this project: the kinds of saved data the data fixer knows.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
