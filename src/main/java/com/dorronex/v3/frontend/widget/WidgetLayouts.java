/*
 * Turns button grids from parsed widget files into Layout trees: toLayout builds one vertical root
 * holding one horizontal row per grid row, with an icon button per cell. parseLayout feeds XML
 * text through a temporary file into the parser, and importWidgetFiles converts matching files in
 * the app's private directory into configs saved through WidgetStore.
 */
package com.dorronex.v3.frontend.widget;

import app.util.IconEntry;
import app.util.IconUtils;
import app.util2.Prefs;

import widgetfile.WidgetButton;
import widgetfile.WidgetFileInfo;
import widgetfile.WidgetFileParser;

import android.content.Context;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.frontend.widget.WidgetStore.WidgetConfig;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public abstract class WidgetLayouts {
	
	public static Layout toLayout(ArrayList<ArrayList<WidgetButton>> rows, boolean color)
	{
		Layout layout = new Layout();
		Control entry;
		
		layout.Default = entry = new Control();
										
		entry.Children = new ControlList();
		// vertical container
		entry.Type = (byte) 20;
		
		for (int x = 0; x < rows.size(); x++)
		{
			ArrayList<WidgetButton> bList = rows.get(x);
			Control row;
			
			row = new Control();
			
			row.Children = new ControlList();
			// horizontal container
			row.Type = (byte) 21;
			
			for (int y = 0; y < bList.size(); y++)
			{
				WidgetButton button = bList.get(y);
				Control child;
				
				child = new Control();
												
				// icon button
				child.Type = (byte) 3;
				
				// An icon of 0 means none; otherwise the loop keeps the code of the last IconUtils
				// entry whose active or normal resource matches, and leaves Icon unset if nothing
				// matches.
				if (button.getIcon() != 0)
				{
					int gIndex = button.getIcon();
					
					for (IconEntry entryA : IconUtils.ICONS)
					{
						if (entryA.activeIconRes == gIndex || entryA.iconRes == gIndex)
						{
							child.Icon = entryA.code;
						}
					}
				}
				
				if (button.getText().length() > 0)
					child.Text = button.getText();
				
				if (color)
				{
					// Drops the alpha byte: 0xFF336699 becomes 0x336699 and is written as
					// "#336699".
					int col = button.getColor() & 0xFFFFFF;
					
					child.Color = String.format("#%06X", Integer.valueOf(col));
				}
				
				// Every button gets a tap action built from its URI, whether or not it has an icon
				// or text.
				child.OnTap = new Action(button.getURI());				
				
				row.Children.add(child);
			}
			
			entry.Children.add(row);					
		}
		
		return layout;
	}

	public static Layout parseLayout(String txt, Context context)
	{
		WidgetFileInfo info;
		ArrayList<ArrayList<WidgetButton>> rows;
		
		rows = new ArrayList<ArrayList<WidgetButton>>();
		info = new WidgetFileInfo();
		
		File temp = null;
		try {
			// The parser reads from a File, so the text is first written to a temporary file that
			// is deleted on both the success and failure paths; a failed parse or any exception
			// yields null.
			temp = File.createTempFile("temp" + System.currentTimeMillis(), ".xml");
			FileWriter writer = new FileWriter(temp);
					
			writer.write(txt);
			writer.close();

			if (WidgetFileParser.parseFile(context, temp, info, rows))
			{
				temp.delete();
				return toLayout(rows, true);
			}
		} catch (Exception e)
		{
			
		}
						
		if (temp != null)
			temp.delete();
		return null;
	}
	
	public static void importWidgetFiles(Context context)
	{
		File dirAt;
		File[] fileList;
		
		// Conversion runs only when Prefs.consumeConvertedWidgets returns true; otherwise no files
		// are read.
		if (!Prefs.consumeConvertedWidgets(context))
		{
			return;
		}
		
		dirAt = context.getDir("UrWidgets", Context.MODE_PRIVATE);
		fileList = null;
		
		if (dirAt != null)
			fileList = dirAt.listFiles();
		else
			return;
		
		if (fileList == null)
		{
			return;
		}
		
		for (File file : fileList)
		{
			String name = file.getName();
			
			// Only names shaped like "UrWidget_<id>.widget" are converted; anything else in the
			// directory is skipped.
			if (!name.startsWith("UrWidget_"))
				continue;

			if (!name.endsWith(".widget"))
				continue;
			
			ArrayList<ArrayList<WidgetButton>> list = new ArrayList<ArrayList<WidgetButton>>();
			WidgetFileInfo info = new WidgetFileInfo();
			
			if (WidgetFileParser.parseFile(context, file, info, list))
			{
				WidgetConfig config;
				
				config = new WidgetConfig();
				
				config.editable = info.editable;
				// The remote id is "Widget_" plus the current time in milliseconds, and it keys
				// the converted layout in the cache.
				config.remoteId = String.format("Widget_%d", Long.valueOf(System.currentTimeMillis()));
				// Strips prefix and suffix to recover the widget id: "UrWidget_42.widget" gives
				// 42; a non-numeric middle makes parseInt throw out of this method.
				config.widgetId = Integer.parseInt(file.getName().replace("UrWidget_", "").replace(".widget", ""));
				config.layout = toLayout(list, true);
				
				WidgetStore.saveConfig(context, config);
			}					
		}
	}
}
