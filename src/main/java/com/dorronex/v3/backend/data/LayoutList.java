/*
 * Named ArrayList subclass holding Layout items, with no added behavior.
 */
package com.dorronex.v3.backend.data;

import java.util.ArrayList;

public class LayoutList extends ArrayList<Layout> 
{
}
