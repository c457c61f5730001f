/*
 * Loads vaccine definitions and age periods from a raw JSON resource with Gson, then lists the
 * vaccines that apply to a profile's age. A period matches when the age lies in its [from, to)
 * range. Each of its labels is resolved to a definition by label, and a Vaccine is built with the
 * period bounds and the definition's name.
 */
package com.quatarel.smartsante.model.pojo.cs;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quatarel.smartsante.R;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PredefinedVaccines {
	
	List<Definition> definitions;
	List<Period> periods;
	
	public PredefinedVaccines(Context c) {
		init(c);
	}

	private void init(Context c) {
		InputStream stream = c.getResources().openRawResource(R.raw.vaccines);
		JsonReader reader = new JsonReader(new InputStreamReader(stream));
		Gson gson = new Gson();
		// Gson fills a separate instance, and only its two lists are copied into this one.
		PredefinedVaccines v = gson.fromJson(reader, PredefinedVaccines.class);
		IOUtils.closeQuietly(reader);
		definitions = v.definitions;
		periods = v.periods;
	}

	public List<Vaccine> getVaccines(HealthProfil profil) {
		List<Vaccine> vaccines = new ArrayList<Vaccine>();
		List<String> labels = new ArrayList<String>();
		
		for (Period p : periods) {
			// The range is half-open, so from "0" and to "2" match ages 0 and 1. A to of -1 never
			// matches any age.
			if (p.from() <= profil.getAge() && profil.getAge() < p.to()) {
				labels.addAll(p.vaccines);
				for (String label : p.vaccines) {
					Definition d = getDefinition(label);
					// Labels that have no matching definition are skipped.
					if (d != null) {
						Vaccine v = new Vaccine(p.from, p.to);
						v.setName(d.name);
						vaccines.add(v);
					}
				}
			}
		}
		
		return vaccines;
	}
	
	
	private Definition getDefinition(String vaccine) {
		Definition definition = null;
		Iterator<Definition> iterator = definitions.iterator();
		while (iterator.hasNext()) {
			Definition def = iterator.next();
			if (def.label.equals(vaccine)) {
				definition = def;
				break;
			}
		}
		return definition;
	}
	
	
	public class Definition {
		String label, name, info;
	}

	public class Period {
		String from, to, label;
		List<String> vaccines;
		
		public int from() {
			return get(from);
		}

		public int to() {
			return get(to);
		}
		
		private int get(String val) {
			// Returns -1 when the text is null or not an integer, because parseInt throws and the
			// exception is swallowed.
			int i = -1;		
			try {
				i = Integer.parseInt(val);
			}
			catch (Exception e) {
			}
			return i;
		}
	}

	
	
}
