package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.GridBagUtilities;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class InputControlGrid
	extends JPanel
{
	// Usage: derive from this class and implement initColumnComps() to build
	// the components of one column.
	// Also support scenario where parameters aren't implemented for all inputs,
	// but common settings exist for all inputs.
	protected InputControlGrid()
	{
		// This leaves the layout unset, so a subclass must call init() itself.
		super();
	}

	protected InputControlGrid(
		ParameterSet paramSet,
		String [] perChannelParamIds, // vertical column values
		String globalParamId,
		String [] rowLabels)
	{
		// This calls the abstract initColumnComps() from the constructor, before the subclass's
		// own field initializers have run.
		init(paramSet, perChannelParamIds, globalParamId, rowLabels);
	}

	protected void init(
		ParameterSet paramSet,
		String [] perChannelParamIds, // vertical column values
		String globalParamId,
		String [] rowLabels)
	{
		boolean usePerChannelParams = true; // initial optimistic assumption
		// With no global id, per-channel parameters are always used. Otherwise perChannelParamIds
		// must be non-empty, and only its first id is probed.
		if (null != globalParamId)
		{
			// Since all params for this set either exist or don't, check the
			// first one.
			try
			{
				paramSet.getSingleParameter(new Id(perChannelParamIds[0]));
			}
			catch (ParameterException pnfe)
			{
				usePerChannelParams = false;
			}
		}
		final int columnCount = usePerChannelParams ? perChannelParamIds.length : 1;
		final int rowCount = rowLabels.length;
		// Setup Grid, use column 0 for labels, and columns 1 thru columnCount for
		// items per column
		LayoutManager layout = new GridBagLayout();
		setLayout(layout);
		final Insets insets = new Insets(5, 5, 5, 5);
		for (int i = 0; i < columnCount; ++i)
		{
			final String headerText;
			final String paramId;
			if (usePerChannelParams)
			{
				// Column 0 is headed "Digital 1".
				headerText = "Digital " + String.valueOf(i + 1);
				paramId = perChannelParamIds[i];
			}
			else
			{
				headerText = "All Inputs";
				paramId = globalParamId;
			}
			// Component k lands in row k + 1, next to rowLabels[k], so the list should match
			// rowLabels in order and count.
			List<JComponent> comps = initColumnComps(paramSet, paramId);
			// x, y, width, height; x==column
			int gridx = i + 1; // columns
			int gridy = 0; // starts at top
			// Add column header (underlined)
			GridBagUtilities.constrain(new JLabel("<html><u>" + headerText + "</u></html>"), this,
				gridx, gridy++, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0, insets);
			// Now layout the column items, one per row
			for (JComponent comp : comps)
			{
				GridBagUtilities.constrain(comp, this,
					gridx, gridy++, 1, 1, // x, y, width, height
					// x==column num, y==row num
					GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0, insets);
			}
		}
		// Now do the left column of labels, one per row
		for (int i = 0; i < rowCount; ++i)
		{
			GridBagUtilities.constrain(new JLabel(rowLabels[i]), this,
				0, i + 1, 1, 1, // x, y, width, height
				GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, insets);
		}
		// Glue fills the column after the last data column across all rows. For example, 4 columns
		// and 3 labels put it at x = 5 with height 5.
		GridBagUtilities.constrain(Box.createHorizontalGlue(), this,
			columnCount + 1, 0, 1, rowCount + 2, // x, y, width, height
			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 1);
	}

	protected abstract List<JComponent> initColumnComps(
		ParameterSet paramSet,
		String paramId);
}
