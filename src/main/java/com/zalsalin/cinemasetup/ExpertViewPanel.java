package com.zalsalin.cinemasetup;

/**
 * A device's expert view of all its parameters.
 */
public interface ExpertViewPanel {
}
