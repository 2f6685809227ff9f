package com.Calsanex.Remote2.Data;

import java.util.ArrayList;

/**
 * Named list type used with ElementClass naming Control.
 */
public class ControlList extends ArrayList<Control> {
}
