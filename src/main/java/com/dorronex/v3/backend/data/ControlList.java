/*
 * Named ArrayList subclass holding Control items, with no added behavior.
 */
package com.dorronex.v3.backend.data;

import java.util.ArrayList;

public class ControlList extends ArrayList<Control> {
}
