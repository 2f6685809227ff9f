/*
 * Named ArrayList subclass holding Action items, with no added behavior.
 */
package com.dorronex.v3.backend.data;

import java.util.ArrayList;

public class ActionList extends ArrayList<Action> 
{
}
