// Replacement for kroegerama's BottomSheetImagePicker (com.kroegerama.imgpicker), which no registry here serves.
package com.kroegerama.imgpicker;

/** How a source is offered: not at all, or as a tile. */
public enum ButtonType { None, Button, Tile }
