/*
 * History entry for an item screen. It copies the item and, when usesPath is set, the content
 * manager's current unit and subject, so later navigation does not change the stored path. The
 * copy constructor copies item and unit the same way and keeps subject and both flags.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

public class ContextDataItem extends ContextData
{
	public Item item;
	public Item unit;
	public int subject;
	
	public boolean isFeatured;
	public boolean usesPath;
	
	ContextDataItem(String screen, Item item, boolean isFeatured, boolean usesPath)
	{
		super(screen);
		
		if (item != null)
		{
			// An item with subjectIndex -1 is copied by name, icon and data url; any other item is
			// rebuilt from its subject index alone.
			if (item.subjectIndex == -1) this.item = new Item(item.name, item.iconUrl, item.dataUrl);
			else this.item = new Item(item.subjectIndex);
		}
		else this.item = null;
		
		// Only keep the current unit and subject when the path is used
		if (usesPath)
		{
			Item cunit = ContentManager.getInstance().content.currentUnit;
			int csubject = ContentManager.getInstance().content.currentSubject;
			if (cunit != null) unit = new Item(cunit.name, cunit.iconUrl, cunit.dataUrl);
			else unit = null;
			if (csubject != -1) subject = csubject;
			else subject = -1;
		}
		else
		{
			unit = null;
			subject = -1;
		}

		this.isFeatured = isFeatured;
		this.usesPath = usesPath;
	}
	
	ContextDataItem(ContextDataItem d)
	{
		super(d.screen);
		
		// Unlike the first constructor, item is always copied by name, icon and data url, whatever
		// its subjectIndex.
		if (d.item != null) this.item = new Item(d.item.name, d.item.iconUrl, d.item.dataUrl);
		if (d.unit != null) this.unit = new Item(d.unit.name, d.unit.iconUrl, d.unit.dataUrl);
		this.subject = d.subject;
		
		this.isFeatured = d.isFeatured;
		this.usesPath = d.usesPath;
	}
	
	@Override
	public void log()
	{
		super.log();
		if (item != null) Logger.write("BwainPOPHistory", "item = " + item.name + ".");
		if (unit != null) Logger.write("BwainPOPHistory", "unit = " + unit.name + ".");
		// subject is used as a position in content.subjects whenever it is not -1.
		if (subject != -1) Logger.write("BwainPOPHistory", "subject = " + ContentManager.getInstance().content.subjects.get(subject).name + ".");
	}
}
