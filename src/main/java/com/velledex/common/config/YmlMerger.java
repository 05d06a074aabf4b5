package com.velledex.common.config;

import app.settings.FileMerger;

import com.velledex.utilities.paths.MoboPaths;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Merges YML files key by key: a mapping in a later file is merged into the same mapping of the
 * earlier ones, any other value (scalar, list) of a later file replaces the earlier one. The
 * merged file is written into {@link MoboPaths#USER_DIR} (the temp folder while that is unset).
 */
public class YmlMerger implements FileMerger {

	@Override
	public File mergeToFile(String fileName, String[] filePaths) throws IOException {
		Map<String, Object> merged = new LinkedHashMap<String, Object>();
		for (String path : filePaths) {
			merge(merged, load(path), path);
		}

		String dir = MoboPaths.USER_DIR.toString();
		File out = dir.isEmpty() ? new File(System.getProperty("java.io.tmpdir"), fileName) : new File(dir + fileName);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Writer writer = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8);
		try {
			new Yaml(options).dump(merged, writer);
		} finally {
			writer.close();
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> load(String path) throws IOException {
		Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
		try {
			Object data = new Yaml().load(reader);
			if (data == null) {
				return new LinkedHashMap<String, Object>();
			}
			if (!(data instanceof Map)) {
				throw new IOException("YML file is not a mapping: " + path);
			}
			return (Map<String, Object>) data;
		} catch (RuntimeException ex) {
			throw new IOException("Unable to read YML file " + path + ": " + ex.getMessage(), ex);
		} finally {
			reader.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from, String path) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			Object old = into.get(e.getKey());
			Object value = e.getValue();
			if (old instanceof Map && value instanceof Map) {
				merge((Map<String, Object>) old, (Map<String, Object>) value, path);
			} else if (value instanceof Map) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>();
				merge(copy, (Map<String, Object>) value, path);
				into.put(e.getKey(), copy);
			} else {
				into.put(e.getKey(), value);
			}
		}
	}
}
