package com.solvelin.appsupport.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.state.BaseActivityState;
import com.solvelin.appsupport.adapter.item.TranslationItem;
import com.solvelin.appsupport.adapter.worker.TranslationImportFromServerTask;
import com.solvelin.appsupport.adapter.worker.TranslationSaveChangesToServerTask;
import com.solvelin.appsupport.dialogs.DialogPrompt;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.LG;
import com.solvelin.appsupport.runnables.Function1;

import java.util.ArrayList;

/**
 * The user translates the app's English strings into the current language. Each translation is
 * stored at once, so the app shows it; Send gives this screen's translations to the translation
 * server, Import takes the server's translations of this language.
 */
public class TranslationActivity extends BaseActivity<BaseApplication, BaseDrawerFragment<?>, BaseActivityState> {

	/** The translations entered on this screen, as sent to the server */
	public static class Changes {
		public String langCode;
		public ArrayList<TranslationItem> items = new ArrayList<>();
	}

	String langCode;
	ArrayList<TranslationItem> items;
	ArrayAdapter<TranslationItem> adapter;
	final Changes changes = new Changes();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_translation;
	}

	@Override
	public String getActionbarTitle() {
		return getString(R.string.t_Translation_into_X, BaseApplication.getLocale(BaseApplication.getCurrentLanguage(this)).getDisplayName());
	}

	@Override
	protected void initContentLayout() {
		langCode = BaseApplication.getCurrentLanguage(this);
		changes.langCode = langCode;
		items = LG.getEnglishTranslatableStrings(this, true);
		adapter = new ArrayAdapter<TranslationItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				TranslationItem item = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(item.englishString);
				((TextView) row.findViewById(android.R.id.text2)).setText(item.foreignString);
				return row;
			}
		};
		ListView listView = rootLayout.findViewById(R.id.translationsListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				translate(items.get(position));
			}
		});
		rootLayout.findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TranslationSaveChangesToServerTask(TranslationActivity.this).execute(changes);
			}
		});
		rootLayout.findViewById(R.id.importButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				importTranslations();
			}
		});
	}

	void translate(final TranslationItem item) {
		DialogPrompt.show(this, item.englishString, item.foreignString != null ? item.foreignString : item.englishString, false, new Function1<Boolean, String>() {
			@Override
			public Boolean run(String text) {
				if (text.isEmpty()) {
					toast(getString(R.string.t_Fill_in_the_translation));
					return false;
				}
				store(item, text);
				if (!changes.items.contains(item))
					changes.items.add(item);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	void store(TranslationItem item, String translation) {
		item.foreignString = translation;
		AH.setSetting(this, LG.getTranslationPreferenceKeyFromResourceName(langCode, item.name), translation);
	}

	void importTranslations() {
		new TranslationImportFromServerTask(this) {
			@Override
			protected void onPostExecute(TranslationImportFromServerTask.ImportData data) {
				if (data == null || !data.success) {
					toast(getString(R.string.t_Error_importing_translations));
					return;
				}
				int count = 0;
				for (TranslationImportFromServerTask.ImportTranslation translation : data.translations)
					for (TranslationItem item : items)
						if (item.name.equals(translation.name) && translation.translation != null) {
							store(item, translation.translation);
							count++;
						}
				adapter.notifyDataSetChanged();
				toast(getString(R.string.t_X_translations_imported, count));
			}
		}.execute(langCode);
	}
}
