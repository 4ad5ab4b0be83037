/*
 * Contract for reading a configuration model from the stream of a model file; the platform hands
 * an implementation in through DmfModule.
 */
package com._1c.dmf.v8.integration;

import com._1c.dmf.model.configuration.ConfigurationModel;

import java.io.InputStream;

/**
 * Parser of configuration model.
 */
public interface IConfigurationModelParser {
    /**
     * Parses a configuration model.
     *
     * @param inputStream stream of the model file
     * @return parsed configuration model
     */
    ConfigurationModel parse(InputStream inputStream);
}
