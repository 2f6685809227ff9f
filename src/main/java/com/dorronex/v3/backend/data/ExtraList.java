/*
 * Named ArrayList subclass holding Extra pairs, with no added behavior.
 */
package com.dorronex.v3.backend.data;

import java.util.ArrayList;

public class ExtraList extends ArrayList<Extra> 
{
}
