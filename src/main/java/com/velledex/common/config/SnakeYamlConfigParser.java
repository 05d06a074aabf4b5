/*
 * Loads a MoboConfig from a YAML file with SnakeYAML, building a fresh constructor and representer
 * from the two injected factories on every load.
 */
package com.velledex.common.config;

import app.settings.Converter2;
import app.settings.WifiSecurityHelper;
import app.io.StreamUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.BaseConstructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Parse SnakeYaml MoboConfig.
 * 
 */
public class SnakeYamlConfigParser
    implements MoboConfigParser {
  private final Converter2<Void, BaseConstructor> makeConstructorFn;
  private final Converter2<Void, Representer> makeRepresenterFn;

  public SnakeYamlConfigParser(Converter2<Void, BaseConstructor> makeConstructorFn,
      Converter2<Void, Representer> makeRepresenterFn) {
    this.makeConstructorFn = makeConstructorFn;
    this.makeRepresenterFn = makeRepresenterFn;
  }

  @Override
  public MoboConfig loadMoboConfig(final String filePath) throws FileNotFoundException {
    // The factories take no input and are called with null once per load, so no Yaml instance is
    // shared between calls.
    final Yaml yaml = new Yaml(makeConstructorFn.func(null), makeRepresenterFn.func(null));
    InputStreamReader reader = null;
    try {
      // If the file cannot be opened, FileNotFoundException leaves reader null and the finally
      // block has nothing to close.
      reader = new InputStreamReader(new FileInputStream(filePath), WifiSecurityHelper.UTF8);
      return yaml.loadAs(reader, MoboConfig.class);
    } finally {
      if (null != reader) {
        // Closed so the reader is closed even if parsing throws.
        StreamUtils.closeQuietly(reader);
      }
    }
  }
}
