package it.bnl.fwk.common.lognext.model;

/**
 * Stand-in for the lognext logging library, which no registry serves: whether a line is written
 * by the framework.
 */
public enum FLog {
	YES, NO
}
