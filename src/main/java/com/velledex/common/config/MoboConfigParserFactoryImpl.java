/*
 * Provides a SnakeYaml-based parser whose constructor and representer skip unknown YML properties
 * except when Asserts reports a debug build. It also returns a new YmlMerger on every call.
 */
package com.velledex.common.config;

import app.settings.Asserts;
import app.settings.Converter2;
import app.settings.FileMerger;

import org.yaml.snakeyaml.constructor.BaseConstructor;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.representer.Representer;

public class MoboConfigParserFactoryImpl implements MoboConfigParserFactory {

	@Override
	public MoboConfigParser create() {
		
		// Read once per create() call and captured by both converters, so each parser keeps the
		// debug state that held when it was built.
		final boolean ignoreUnknowns = !Asserts.isDebug();
		return new SnakeYamlConfigParser(new Converter2<Void, BaseConstructor>(){

			@Override
			public BaseConstructor func(Void t) {
				BaseConstructor out = new Constructor();
				out.getPropertyUtils().setSkipMissingProperties(ignoreUnknowns);
				return out;
			}}, new Converter2<Void, Representer>(){

				@Override
				public Representer func(Void t) {
					Representer out = new Representer();
					out.getPropertyUtils().setSkipMissingProperties(ignoreUnknowns);
					return out;
				}});
	}

	@Override
	public FileMerger getYmlMerger() {
		return new YmlMerger();
	}

}
