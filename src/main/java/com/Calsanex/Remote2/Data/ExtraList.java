package com.Calsanex.Remote2.Data;

import java.util.ArrayList;

/**
 * Named list type; Extras.Values pairs it with ElementClass naming Extra.
 */
public class ExtraList extends ArrayList<Extra> 
{
}
