package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A ParameterSet that records the ids of the parameters asked for, so the ids no panel shows can
 * be told apart.
 */
public class TrackingParameterSet implements ParameterSet {
  private final ParameterSet m_params;
  private final Set<Id> m_requestedIds = new LinkedHashSet<Id>();

  public TrackingParameterSet(ParameterSet params) {
    m_params = params;
  }

  public synchronized Parameter getSingleParameter(Id id) throws ParameterException {
    Parameter parameter = m_params.getSingleParameter(id);
    m_requestedIds.add(id);
    return parameter;
  }

  public boolean contains(Id id) throws IdStatusException {
    return m_params.contains(id);
  }

  public List<Id> getIds() {
    return m_params.getIds();
  }

  /**
   * @return the ids found with getSingleParameter, in the order they were first asked for.
   */
  public synchronized List<Id> getRequestedIds() {
    return new ArrayList<Id>(m_requestedIds);
  }

  /**
   * @return all other ids of the set.
   */
  public synchronized List<Id> getUnrequestedIds() {
    List<Id> ids = new ArrayList<Id>(m_params.getIds());
    ids.removeAll(m_requestedIds);
    return ids;
  }
}
