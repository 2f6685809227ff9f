package com.Calsanex.Remote2.Data;

import java.util.ArrayList;

/**
 * Named list type used with ElementClass naming Layout.
 */
public class LayoutList extends ArrayList<Layout> 
{
}
