// Stand-in for the CreditCardGuide library: a card form built in code, one page per Step in the
// order given: the flag (issuer, from the purchase options), the number, the expiry ("MM/YY"), the
// CVV and the name on the card. Each field and the button carry a tag (the Step, and "next") for
// finding them. The button goes to the next page; on the last page it hands the card to the
// activity (an ActionOnPayListener). Only the expiry is checked here: it must be a valid "MM/YY".
package movile.com.creditcardguide;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import movile.com.creditcardguide.model.CreditCardPaymentMethod;
import movile.com.creditcardguide.model.IssuerCode;
import movile.com.creditcardguide.model.PurchaseOption;

public class CreditCardFragment extends Fragment {
    private static final Pattern EXPIRY = Pattern.compile("(0[1-9]|1[0-2])/?(\\d{2})");

    public enum Step {
        FLAG, NUMBER, EXPIRE_DATE, CVV, NAME
    }

    private Step[] pages = Step.values();
    private int page;
    private List<PurchaseOption> purchaseOptions = new ArrayList<>();
    private double value;
    private final Map<Step, View> fields = new EnumMap<>(Step.class);
    private TextView title;
    private Button next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        title = new TextView(context);
        root.addView(title);
        fields.put(Step.FLAG, new Spinner(context));
        fields.put(Step.NUMBER, field(context, "Card number", InputType.TYPE_CLASS_NUMBER));
        fields.put(Step.EXPIRE_DATE, field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE));
        fields.put(Step.CVV, field(context, "CVV", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD));
        fields.put(Step.NAME, field(context, "Name on card", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME));
        for (Map.Entry<Step, View> field : fields.entrySet()) {
            field.getValue().setTag(field.getKey());
            root.addView(field.getValue());
        }
        next = new Button(context);
        next.setTag("next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPage();
            }
        });
        root.addView(next);
        fillFlags();
        showPage();
        return root;
    }

    private EditText field(Context context, String hint, int inputType) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        return field;
    }

    public void setPagesOrder(Step... steps) {
        pages = steps;
        page = 0;
        showPage();
    }

    /** value: the amount to pay, shown above the form. */
    public void setListPurchaseOptions(List<PurchaseOption> options, double value) {
        this.purchaseOptions = options;
        this.value = value;
        fillFlags();
        showPage();
    }

    /** Back one page; on the first page it finishes the activity. */
    public void backPressed() {
        if (page > 0) {
            page--;
            showPage();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void fillFlags() {
        Spinner flags = (Spinner) fields.get(Step.FLAG);
        if (flags == null) {
            return;
        }
        List<IssuerCode> issuers = new ArrayList<>();
        for (PurchaseOption option : purchaseOptions) {
            issuers.add(option.getIssuerCode());
        }
        ArrayAdapter<IssuerCode> adapter = new ArrayAdapter<>(flags.getContext(), android.R.layout.simple_spinner_item, issuers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        flags.setAdapter(adapter);
    }

    private void showPage() {
        if (title == null || pages.length == 0) {
            return;
        }
        title.setText(String.format(Locale.US, "Total: %.2f", value));
        for (Map.Entry<Step, View> field : fields.entrySet()) {
            field.getValue().setVisibility(field.getKey() == pages[page] ? View.VISIBLE : View.GONE);
        }
        next.setText(page == pages.length - 1 ? "Pay" : "Next");
        if (getActivity() instanceof ActionOnPayListener) {
            ((ActionOnPayListener) getActivity()).onChangedPage(pages[page]);
        }
    }

    private void nextPage() {
        EditText expiry = (EditText) fields.get(Step.EXPIRE_DATE);
        if (pages[page] == Step.EXPIRE_DATE && !EXPIRY.matcher(expiry.getText().toString().trim()).matches()) {
            expiry.setError("MM/YY");
            return;
        }
        if (page < pages.length - 1) {
            page++;
            showPage();
            return;
        }
        Matcher date = EXPIRY.matcher(expiry.getText().toString().trim());
        boolean dated = date.matches();
        CreditCardPaymentMethod method = new CreditCardPaymentMethod(
                (IssuerCode) ((Spinner) fields.get(Step.FLAG)).getSelectedItem(),
                text(Step.NAME),
                text(Step.NUMBER).replace(" ", ""),
                dated ? Integer.parseInt(date.group(1)) : 0,
                dated ? Integer.parseInt(date.group(2)) : 0,
                text(Step.CVV));
        if (getActivity() instanceof ActionOnPayListener) {
            ((ActionOnPayListener) getActivity()).onComplete(method, false);
        }
    }

    private String text(Step step) {
        return ((EditText) fields.get(step)).getText().toString().trim();
    }
}
