package ru.garmebex.client.gui;

/**
 * The path chooser that the designer hands out through GuiUtils. Nothing in the client asks
 * anything of it yet.
 */
public class PathChooserForm {
}
