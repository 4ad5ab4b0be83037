/*
 * Stand-in for the outside library's comparator contract: it compares two configuration models.
 */
package com._1c.dmf.comparator;

import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.configuration.ConfigurationModel;

/**
 * Comparator of configuration models.
 */
public interface IComparator {
    ChangesModel compare(ConfigurationModel oldModel, ConfigurationModel newModel);
}
