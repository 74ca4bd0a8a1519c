/*
 * Binds one example-sentence card: a source sentence, its translation, an optional description,
 * and one dock per expression reference found in the sentence, each dock holding a meaning,
 * example sentences and a horizontal row of reference links. The constructor finds the views and
 * attaches the passed RecyclerView.ViewHolder as tag and as click, focus and touch listener.
 * setData builds the sentence spans in order: matchRefs adds reference backgrounds and returns the
 * matched references sorted by position, then the additional mark and the highlight pattern are
 * layered on. Which sentences are visible is driven by a bit mask through applyMask, and the lock
 * state overrides it; reset clears per-item state before the card is reused.
 */
package app.access;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.StringUtils;

import com.zensatia.lib.rest.spec.ExprRef;
import com.zensatia.lib.rest.spec.ExprRefHolder;
import com.zensatia.lib.rest.spec.RefLink;
import com.zensatia.lib.view.TextBackgroundSpan;
import com.zensatia.wenconv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExampleViewHolder {

    /**
     * Selects which TextSizes setter applyTextSize uses; DPLAYER and EPLAYER share one setter, and
     * DEFAULT falls to the switch's default branch.
     */
    public enum PlayerType {
        PLAYER, DPLAYER, EPLAYER, DEFAULT
    }
    private View rootView;
    private ViewGroup container;
    private CardView cardView;
    private TextView hiddenText;
    private TextView sourceSentence;
    private TextView translatedSentence;
    private TextView translatedDesc;
    private ViewGroup exampleContainer;
    private LinearLayout exampleGroup;
    private View moreContainer;
    private OnItemClickListener refLinkListener;
    private ImageView profileImage;
    private TextView profileName;
    private View profileContainer;
    /**
     * Last mask given to setLocaleMask; it is reapplied on unlock and when tempShow ends, and
     * reset leaves it unchanged.
     */
    private int localeMask = 0;
    /**
     * While true, applyMask and tempShow return early, so the locked message and hidden sentences
     * stay as setLocked left them.
     */
    private boolean locked = false;
    private PlayerType confType = PlayerType.PLAYER;
    /**
     * Case-insensitive regex whose matches in the source sentence get the word-coloured
     * background; reset clears it.
     */
    private String additionalMark;
    /**
     * Case-insensitive regex whose matches get the accent foreground in every text this holder
     * sets; reset does not clear it.
     */
    private String highlightPattern;

    /**
     * The holder is stored as the tag of the root and the container, so a listener receiving
     * either view can get back to its RecyclerView.ViewHolder.
     */
    public ExampleViewHolder (RecyclerView.ViewHolder vh, View v) {
        rootView = v;

        container = (ViewGroup) v.findViewById(R.id.container);

        cardView = (CardView) v.findViewById(R.id.outer);
        hiddenText = (TextView) v.findViewById(R.id.hidden);
        sourceSentence = (TextView) v.findViewById(R.id.ssentence);
        translatedSentence = (TextView) v.findViewById(R.id.tsentence);
        translatedDesc = (TextView) v.findViewById(R.id.tdesc);
        exampleContainer = (ViewGroup) v.findViewById(R.id.example_container);
        exampleGroup = (LinearLayout) v.findViewById(R.id.example_group);

        moreContainer = v.findViewById(R.id.more_con);

        v.setTag(vh);
        if (container != null) {
            container.setTag(vh);
        }

        profileImage = (ImageView) v.findViewById(R.id.profile_image);
        profileName = (TextView) v.findViewById(R.id.profile_name);
        profileContainer = v.findViewById(R.id.profile_container);

        if (vh instanceof View.OnFocusChangeListener) {
            if (container != null) {
                container.setOnFocusChangeListener((View.OnFocusChangeListener) vh);
            }
        }

        if (vh instanceof View.OnClickListener) {
            if (container != null) {
                container.setOnClickListener((View.OnClickListener) vh);
            }
            if (moreContainer != null) {
                moreContainer.setOnClickListener((View.OnClickListener) vh);
            }
        }
        if (vh instanceof View.OnTouchListener) {
            container.setOnTouchListener((View.OnTouchListener) vh);
        }
    }

    /**
     * The four expression types share R.color.pverb and DESC uses R.color.pattern; any other type,
     * including null, yields 0.
     */
    private int getTypeColor(ExprRef.Type type){

        Context context = rootView.getContext();

        if (type == ExprRef.Type.PATTERN) {
            return context.getResources().getColor(R.color.pverb);
        }
        if (type == ExprRef.Type.IDIOM) {
            return context.getResources().getColor(R.color.pverb);
        }
        if (type == ExprRef.Type.PHRASAL_VERB ) {
            return context.getResources().getColor(R.color.pverb);
        }
        if (type == ExprRef.Type.MAJOR_VERB ) {
            return context.getResources().getColor(R.color.pverb);
        }
        if (type == ExprRef.Type.DESC) {
            return context.getResources().getColor(R.color.pattern);
        }
        return 0;
    }

    /**
     * Colours every run of letters, digits, the listed punctuation and whitespace that sits
     * between an opening straight or curly double quote and a closing one. For example, in say
     * "hello there" now the span covers index 4 to 17, quotes included.
     */
    private SpannableString colorQuotes(Context context, String sent) {
        SpannableString ss = new SpannableString(sent);
        Resources res = context.getResources();

        String regex = "[\"“][a-zA-Z0-9!?’',.;:@#$\\s]+[\"”]";
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(sent);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            TextBackgroundSpan bgs = new TextBackgroundSpan(getTypeColor(ExprRef.Type.DESC), res.getColor(R.color.black));
            ss.setSpan(bgs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Matches are found in par but the spans go onto all, so both must hold the same text for the
     * indices to line up. color is a colour resource id, resolved here; with no pattern set, all
     * is returned untouched, and otherwise it is changed in place and returned.
     */
    private SpannableString highlightMatches(String par, SpannableString all, int color) {
        Resources res = rootView.getContext().getResources();

        String regex = highlightPattern;

        if (StringUtils.isEmptyString(regex)) {
            return all;
        }

        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(par);

        while (m.find()) {

            int start = m.start();
            int end = m.end();

            ForegroundColorSpan fcs = new ForegroundColorSpan(res.getColor(color));

            all.setSpan(fcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return all;
    }

    /**
     * Every occurrence of every ref gets a background span in all, but each ref yields at most one
     * holder, for its first occurrence; refs that match nowhere yield none.
     */
    private List<ExprRefHolder> matchRefs(String paragraph, SpannableString all, List<ExprRef> refs) {
        Resources res = rootView.getContext().getResources();

        List<ExprRefHolder> ret = new ArrayList<>();

        for (ExprRef ref : refs) {
            ExprRefHolder holder = new ExprRefHolder(ref);

            // placeholders like " [1] " or " [*] " match any text in between
            String expr = ref.ref.replaceAll("\\s+\\[[\\d\\*]\\]\\s+", ".*?");

            String regex;
            // The ref must be non-empty for charAt(0). A ref that starts with a letter must begin
            // at a word boundary made of start, whitespace or the listed punctuation; one that
            // starts otherwise may also follow a run of word characters.
            if(Character.isLetter(expr.charAt(0))) {
                regex = "($|[.?,!'\"%$]+|\\s+|^)" + expr + "($|[.?,!'\"%$]+|\\s+|^)";
            } else {
                regex = "($|[.?,!'\"%$]+|\\s+|\\w+|^)" + expr + "($|[.?,!'\"%$]+|\\s+|^)";
            }

            // Turns every whitespace run in the pattern into \s+, so one space in a ref matches
            // any run of spaces, tabs or line breaks in the paragraph.
            regex = regex.replaceAll("\\s+", "\\\\s+");

            // The bare expression without the boundary groups, used to find the core inside the
            // outer match so the span leaves out the surrounding punctuation and spaces.
            String term = expr.replaceAll("\\s+", "\\\\s+");

            Matcher outer = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(paragraph);

            // Example: ref look [1] up becomes look.*?up; in Please look it up. the outer match is
            // " look it up." starting at 6, the term is found at 1 to 11 within it, so the span
            // runs from 7 to 17.
            while (outer.find()) {
                String any = paragraph.substring(outer.start(), outer.end());

                Matcher m = Pattern.compile(term, Pattern.CASE_INSENSITIVE).matcher(any);

                m.find();

                String matchedString = any.substring(m.start(), m.end());

                // Converts the inner match offset back to a paragraph index by adding where the
                // outer match began.
                int matchedIndex = outer.start() + m.start();

                int matchEnd = matchedIndex + m.end() - m.start();

                TextBackgroundSpan bgs = new TextBackgroundSpan(getTypeColor(ref.type), res.getColor(R.color.black));

                all.setSpan(bgs, matchedIndex, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The holder is recorded and added only while it has no matched string yet, so
                // later occurrences are coloured but not listed again.
                if (StringUtils.isEmptyString(holder.getMatchedString())) {
                    holder.setMatched(matchedIndex, matchedString);
                    ret.add(holder);
                }
            }
        }

        // Ascending by first-match index, so the docks appear in the order their expressions occur
        // in the sentence.
        Collections.sort(ret, new Comparator<ExprRefHolder>() {
            @Override
            public int compare(ExprRefHolder a, ExprRefHolder b) {
                return a.getIndex() - b.getIndex();
            }
        });
        return ret;
    }

    /**
     * Bit 1 controls the source sentence and bit 2 the translation, e.g. 3 shows both and 2 only
     * the translation. A mask of 0 also shows the hidden placeholder. Views with empty text keep
     * their current visibility.
     */
    private void applyMask(int mask) {
        if (locked) {
            return;
        }

        if (hiddenText != null) {
            if (mask == 0) {
                hiddenText.setText(R.string.str_sentence_hidden);
                hiddenText.setVisibility(View.VISIBLE);
            } else {
                hiddenText.setVisibility(View.GONE);
            }
        }

        if (sourceSentence != null) {
            if (sourceSentence.getText().length() > 0) {
                if ((mask & 1) == 0) {
                    sourceSentence.setVisibility(View.GONE);
                } else {
                    sourceSentence.setVisibility(View.VISIBLE);
                }
            }
        }

        if (translatedSentence != null) {
            if (translatedSentence.getText().length() > 0) {
                if ((mask & 2) == 0) {
                    translatedSentence.setVisibility(View.GONE);
                } else {
                    translatedSentence.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The listener is read at click time, so links bound earlier follow whatever listener is set
     * now, and clicks are dropped after reset clears it.
     */
    private void dispatchRefLinkClick(View v, int pos, RefLink ref) {
        if (refLinkListener == null) {
            return;
        }
        refLinkListener.onItemClick(v, pos, ref);
    }

    private void applyTextSize(TextView view, TextSizes.TextRole role) {
        switch (confType) {
            case PLAYER:
                TextSizes.setTextSize(view, role);
                break;
            case DPLAYER:
            case EPLAYER:
                TextSizes.setDPlayerTextSize(view, role);
                break;
            default:
                TextSizes.setDefaultTextSize(view, role);
                break;
        }
    }

    /**
     * Runs after matchRefs in setData, so its background span is added over any reference spans on
     * the same text.
     */
    private void highlightAdditionalMark(String byPart, SpannableString all) {
        if (StringUtils.isEmptyString(byPart)) {
            return;
        }
        if (StringUtils.isEmptyString(additionalMark)) {
            return;
        }

        Resources res = rootView.getContext().getResources();

        String regex = additionalMark;

        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(byPart);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            TextBackgroundSpan bgs = new TextBackgroundSpan(res.getColor(R.color.word), res.getColor(R.color.black));

            all.setSpan(bgs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Wraps the text in a fresh spannable carrying only the highlight-pattern accent.
     */
    private SpannableString highlightText(String word) {
        SpannableString ss = new SpannableString(word);
        highlightMatches(word, ss, R.color.colorAccent);
        return ss;
    }

    /**
     * Must run before rebinding: setData only appends docks to exampleGroup, so without clearing
     * it docks from earlier items would pile up. The card is set transparent while
     * setHighlight(false) paints the container white if it is a CardView; confType, localeMask and
     * highlightPattern survive.
     */
    void reset() {
        if (sourceSentence != null) {
            sourceSentence.setVisibility(View.VISIBLE);
            sourceSentence.setText("");
        }

        if (translatedSentence != null) {
            translatedSentence.setVisibility(View.GONE);
            translatedSentence.setText("");
        }

        if (hiddenText != null) {
            hiddenText.setVisibility(View.GONE);
        }

        if (translatedDesc != null) {
            translatedDesc.setVisibility(View.GONE);
            translatedDesc.setText("");
        }

        exampleGroup.removeAllViewsInLayout();
        exampleContainer.setVisibility(View.GONE);

        Context context = rootView.getContext();

        int color = context.getResources().getColor(R.color.transparent);

        if (cardView != null) {
            cardView.setCardBackgroundColor(color);
        }

        if (profileName != null) {
            profileName.setText("");
        }

        setHighlight(false);

        refLinkListener = null;
        additionalMark = null;

        locked = false;
    }

    void setHighlightPattern(String pattern) {
        highlightPattern = pattern;
    }

    public void enableProfile(boolean enable) {
        if (profileContainer == null) {
            return;
        }
        if (enable) {
            profileContainer.setVisibility(View.VISIBLE);
        } else {
            profileContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the docks; with setBackground the outer card is tinted light grey when open
     * and transparent when closed, otherwise its colour is left alone.
     */
    public void expandToggle(boolean toggle, boolean setBackground) {
        Context context = rootView.getContext();

        int color = context.getResources().getColor(R.color.lgrey);
        int tcolor = context.getResources().getColor(R.color.transparent);
        if (toggle) {
            exampleContainer.setVisibility(View.VISIBLE);
            if (setBackground) {
                cardView.setCardBackgroundColor(color);
            }
        } else {
            exampleContainer.setVisibility(View.GONE);
            if (setBackground) {
                cardView.setCardBackgroundColor(tcolor);
            }
        }
    }

    public void expandToggle(boolean toggle) {
        expandToggle(toggle, true);
    }

    public void setAdditionalMark(String mark) {
        additionalMark = mark;
    }

    public void setConfType(PlayerType type) {
        confType = type;
    }

    /**
     * Binds the translation, then the description, then one dock per matched reference, and sets
     * the source sentence last, once reference, additional-mark and highlight spans are all in
     * whole. Empty sentence or description strings leave those views as reset left them.
     */
    public void setData(String ssentence, String tsentence, String desc,
                        List<ExprRef> refs) {
        Resources res = container.getResources();

        Context context = rootView.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        SpannableString whole = new SpannableString(ssentence);

        if (translatedSentence != null) {
            applyTextSize(translatedSentence, TextSizes.TextRole.MAIN_TRANSLATION);
            if (!StringUtils.isEmptyString(tsentence)) {
                translatedSentence.setText(highlightText(tsentence));
            }
        }

        if (translatedDesc != null) {
            if (!StringUtils.isEmptyString(desc)) {
                applyTextSize(translatedDesc, TextSizes.TextRole.EXAMPLE_TRANSLATION);
                translatedDesc.setVisibility(View.VISIBLE);
                translatedDesc.setText(colorQuotes(translatedDesc.getContext(), desc));
            }
        }

        SpannableStringBuilder exprBuilder = new SpannableStringBuilder("");

        if (refs != null) {
            if (refs.size() > 0) {
                List<ExprRefHolder> holders = matchRefs(ssentence, whole, refs);
                for(ExprRefHolder h: holders) {
                    ExprRef r = h.get();
                    View v = inflater.inflate(R.layout.example_dock, null, false);
                    TextView ref = (TextView) v.findViewById(R.id.ref);
                    TextView meaning = (TextView) v.findViewById(R.id.meaning);
                    LinearLayout examples = (LinearLayout) v.findViewById(R.id.examples);

                    SpannableString wh = new SpannableString(h.getMatchedString());
                    TextBackgroundSpan bgs = new TextBackgroundSpan(getTypeColor(r.type), res.getColor(R.color.black));

                    wh.setSpan(bgs, 0, wh.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    applyTextSize(ref, TextSizes.TextRole.EXPR);
                    applyTextSize(meaning, TextSizes.TextRole.EXPR_TRANSLATION);

                    highlightMatches(h.getMatchedString(), wh, R.color.colorAccent);

                    ref.setText(wh);

                    // Writes an empty string back into the ref so highlightText gets non-null
                    // text.
                    if (StringUtils.isEmptyString(r.desc)) {
                        r.desc = "";
                    }
                    meaning.setText(highlightText(r.desc));

                    exampleGroup.addView(v);

                    // The examples list stays hidden unless the ref has at least one example,
                    // because only the loop body shows it.
                    examples.setVisibility(View.GONE);
                    for (ExprRef.Example ex: r.examples) {
                        examples.setVisibility(View.VISIBLE);
                        View iv = inflater.inflate(R.layout.example_item, null, false);
                        examples.addView(iv);
                        View sgroup = iv.findViewById(R.id.sentence_group);
                        TextView sentence = (TextView) iv.findViewById(R.id.sentence);

                        TextView mark = (TextView) iv.findViewById(R.id.mark);
                        TextView translate = (TextView) iv.findViewById(R.id.translate);

                        // Each example item starts with both parts hidden; the sentence group and
                        // translation appear only for non-empty text, which is trimmed before
                        // highlighting.
                        sgroup.setVisibility(View.GONE);
                        translate.setVisibility(View.GONE);

                        if (!StringUtils.isEmptyString(ex.sentence)) {
                            sgroup.setVisibility(View.VISIBLE);

                            applyTextSize(sentence, TextSizes.TextRole.EXAMPLE);
                            applyTextSize(mark, TextSizes.TextRole.EXAMPLE);

                            sentence.setText(highlightText(ex.sentence.trim()));
                        }

                        if (!StringUtils.isEmptyString(ex.desc)) {
                            translate.setVisibility(View.VISIBLE);
                            applyTextSize(translate, TextSizes.TextRole.EXAMPLE_TRANSLATION);
                            translate.setText(highlightText(ex.desc.trim()));
                        }
                    }

                    RecyclerView rlist = (RecyclerView) v.findViewById(R.id.refLink_list);
                    View refLinkContainer = v.findViewById(R.id.reflink_container2);
                    // The link row stays hidden unless the ref has links; each dock gets its own
                    // layout manager and adapter, and clicks are passed through
                    // dispatchRefLinkClick.
                    if (rlist != null && refLinkContainer != null) {
                        refLinkContainer.setVisibility(View.GONE);
                        List<RefLink> links = r.getRefLinks();

                        if (links != null) {
                            if (links.size() > 0) {
                                refLinkContainer.setVisibility(View.VISIBLE);
                                LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                                rlist.setLayoutManager(llm);
                                RefLinkAdapter rrvAdapter = new RefLinkAdapter(context, links);
                                // Gives the first link a 7dp left inset, converted to pixels for
                                // this context.
                                rrvAdapter.setFirstLeftPadding((int) AppUtils.convertDpToPixel(7, context));
                                rrvAdapter.setUnlockAll(true);
                                rlist.setAdapter(rrvAdapter);
                                rrvAdapter.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position, Object track) {
                                        dispatchRefLinkClick(view, position, (RefLink) track);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }

        highlightAdditionalMark(ssentence, whole);

        if (sourceSentence != null) {
            applyTextSize(sourceSentence, TextSizes.TextRole.MAIN);
            if (!StringUtils.isEmptyString(ssentence)) {
                // The highlight foreground goes on last, on top of the background spans already in
                // whole.
                highlightMatches(ssentence, whole, R.color.colorAccent);
                sourceSentence.setText(whole);
            }
        }
    }

    public void setData(String ssentence, String tsentence, List<ExprRef> refs) {
        setData(ssentence, tsentence, null, refs);
    }

    /**
     * Only takes effect when the container view is a CardView; off sets white, not the transparent
     * colour reset gives the outer card.
     */
    public void setHighlight(boolean on) {
        Context context = rootView.getContext();
        int color = context.getResources().getColor(R.color.card_selected);
        int fcolor = context.getResources().getColor(R.color.white);
        if (container instanceof CardView) {
            CardView cv = (CardView) (container);
            if (on) {
                cv.setCardBackgroundColor(color);
            } else {
                cv.setCardBackgroundColor(fcolor);
            }
        }
    }

    /**
     * The mask is stored even while locked, so it takes effect when setLocked(false) reapplies it.
     */
    public void setLocaleMask(int mask) {
        this.localeMask = mask;
        applyMask(mask);
    }

    /**
     * Locking shows the locked message and hides both sentences whatever the mask; unlocking
     * reapplies the stored mask, which also hides the message unless the mask is 0.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (this.locked) {
            if (hiddenText != null) {
                hiddenText.setText(R.string.str_sentence_locked);
                hiddenText.setVisibility(View.VISIBLE);
            }

            if (sourceSentence != null) {
                sourceSentence.setVisibility(View.GONE);
            }

            if (translatedSentence != null) {
                translatedSentence.setVisibility(View.GONE);
            }
        } else {
            setLocaleMask(localeMask);
        }
    }

    public void setOnRefLinkClickListener(OnItemClickListener l) {
        this.refLinkListener = l;
    }

    public void setProfileName(String name) {
        if (profileImage != null) {
            // Sets the image to the profile background colour resource, replacing any earlier
            // image.
            profileImage.setImageResource(R.color.profile_bg);
        }

        if (profileName != null) {
            profileName.setText(name);
        }
    }

    /**
     * Previews another mask only when the card is unlocked and its stored mask is 0, i.e. both
     * sentences hidden; turning it off restores the stored 0 mask.
     */
    public void tempShow(boolean on, int mask) {
        if (locked) {
            return;
        }

        if (this.localeMask != 0) {
            return;
        }

        if (on) {
            applyMask(mask);
        } else {
            applyMask(this.localeMask);
        }
    }
}
