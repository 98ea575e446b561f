package com.zalsalin.cinemasetup;

import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.parameter.ParameterTextField;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Shows every parameter with its value for editing, those no panel shows apart from those the
 * panels show.
 */
public class ExpertPanel extends JPanel implements ExpertViewPanel {

  /**
   * @param params a set that does not track the ids asked for.
   */
  public ExpertPanel(ParameterSet params, List<Id> requestedIds, List<Id> unrequestedIds)
      throws ParameterException {
    super(new BorderLayout());
    JPanel sections = new JPanel();
    sections.setLayout(new BoxLayout(sections, BoxLayout.Y_AXIS));
    sections.add(initSection(params, "Parameters no panel shows", unrequestedIds));
    sections.add(initSection(params, "Parameters the panels show", requestedIds));
    add(new JScrollPane(sections), BorderLayout.CENTER);
  }

  private JPanel initSection(ParameterSet params, String title, List<Id> ids)
      throws ParameterException {
    JPanel section = new JPanel(new GridBagLayout());
    List<JComponent> labels = new ArrayList<JComponent>();
    List<JComponent> fields = new ArrayList<JComponent>();
    for (Id id : ids) {
      // Throws for an id the set lacks, so a wrong id list leaves no half-built panel.
      params.getSingleParameter(id);
      labels.add(new JLabel(id.toString()));
      fields.add(new ParameterTextField(params, id.toString()));
    }
    GridBagUtilities.layoutFieldPanel(section, labels, fields);
    section.setBorder(new TitledBorder(CinemaFrame.ETCHED_BORDER, title));
    return section;
  }
}
