/*
 * Lets the user pick an out-of-stock variant of a product and register an email to be told about
 * it. The product arrives as JSON in the intent. Its ordered variations are sorted and built into
 * a tree whose levels follow that order and whose attached nodes come only from SKUs with no
 * seller stock. One selection widget is made per variation. Each selection calls
 * updateAllVariations, which walks the tree down the chosen values, sets selectedSku once every
 * level is chosen, and passes each lower widget the values still possible. Sending needs a chosen
 * SKU and a valid email, posts the request, and closes the screen on success.
 */
package br.com.mibevel.base;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.product.widget.MibevelProductVariation;
import br.com.mibevel.product.widget.MibevelProductVariationColor;
import br.com.mibevel.product.widget.MibevelProductVariationDefault;
import br.com.mibevel.product.widget.MibevelProductVariationSize;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.NotifyMe;
import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Seller;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class NotifyMeActivity extends ToolbarActivityHelper implements MibevelProductVariation.Listener {

    public static final String VARIATIONS = "VARIATIONS";
    private Button send;
    private MibevelEditText email;
    /**
     * One widget per ordered variation, in sorted order; a slot stays null when the variation's
     * type is not 0, 1 or 2.
     */
    private MibevelProductVariation[] variations;
    private LinearLayout container;
    private Toolbar toolbar;
    private Product product;
    /**
     * Root of the tree of out-of-stock variation values; its own value and variation are
     * placeholders, since only its children are looked up.
     */
    private ProductVariationTree root;

    /**
     * Non-null only when every variation level has a selection that the tree contains.
     */
    private Sku selectedSku = null;

    /**
     * Count of nodes attached to the tree; it sizes the array of available values in
     * updateAllVariations.
     */
    private int productVariationTreeSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_me);

        this.toolbar = this.findViewById(R.id.toolbar);
        this.email = this.findViewById(R.id.notify_me_email);
        this.send = this.findViewById(R.id.notity_me_button);
        this.container = this.findViewById(R.id.notity_me_container);

        ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        this.setSupportActionBar(toolbar);
        this.setTitle(this.getResources().getString(R.string.title_activity_notify_me));

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The button background is wrapped so the theme's buy color can tint it. setBackground
        // exists from API 16, and older versions use the deprecated setter.
        Drawable d = DrawableCompat.wrap(send.getBackground());
        DrawableCompat.setTint(d, StoreTheme.getInstance(this).getMibevelTheme().getBuyButtonColor().getFormattedColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            send.setBackground(d);
        } else {
            send.setBackgroundDrawable(d);
        }
        this.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyMe();
            }
        });

        // Pegando os extras da chamada
        if (this.getIntent() != null) {
            this.product = new Gson().fromJson(this.getIntent().getStringExtra("Product"), Product.class);
        }

        this.showVariations();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // The toolbar is colored again each time the window regains focus, as well as once in
            // onCreate.
            ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Both branches close the loading dialog first; success closes the screen and an error is
     * shown to the user.
     */
    SearchCallback.NotifyMeReturn notifyMeReturn = new SearchCallback.NotifyMeReturn() {
        @Override
        public void returnSuccess() {
            dismissLoadingDialog();
            NotifyMeActivity.this.finish();
        }

        @Override
        public void returnError(@NonNull MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    private void notifyMe() {
        // The model is checked before the email, so a bad address is flagged only once a SKU is
        // chosen.
        if (selectedSku == null) {
            MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
            dialog.setTitle(R.string.title_oops);
            dialog.setDescription(R.string.label_choose_model);
            dialog.setOkText(android.R.string.ok);
            dialog.show();

            return;
        }
        if (hasError()) {
            return;
        }

        showLoadingDialog();

        NotifyMe notify = new NotifyMe();
        notify.setEmail(email.getText().toString());
        notify.setSkuId(selectedSku.getId());
        SearchService.getInstance(this).notifyMe(notify, notifyMeReturn);
        // The analytics event is sent right after the request starts, without waiting for its
        // result.
        ExternalApis.INSTANCE.sendEmailNotifyUnavailable(product.getRealId(), product.getName(), selectedSku.getId(), selectedSku.getSkuName());
    }

    private boolean hasError() {
        // An empty address or one not matching the standard email pattern sets the field error and
        // returns true.
        if (TextUtils.isEmpty(email.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
            this.email.setError(this.getString(R.string.error_invalid_email_format));
            return true;
        }
        this.email.setError(null);
        return false;
    }

    /**
     * With no OrderedVarations, or an empty list, no widgets are built and selectedSku stays null,
     * so notifyMe only ever asks the user to choose a model.
     */
    private void showVariations() {

        if (product.OrderedVarations == null || product.OrderedVarations.isEmpty()) {
            return;
        }

        this.variations = new MibevelProductVariation[product.OrderedVarations.size()];

        // Ordenando Variations
        Collections.sort(product.OrderedVarations);

        // The tree is built after sorting because its levels, and widget index i, follow the list
        // order.
        this.createProductVariationTree();

        for (int i = 0; i < product.OrderedVarations.size(); i++) {

            // Type 2 builds a color widget, 1 a size widget and 0 a default one. Each gets its
            // index i, which comes back through updateSelection.
            if (product.OrderedVarations.get(i).getType() == 2) {
                variations[i] = new MibevelProductVariationColor(this, product.getRealId(), product.OrderedVarations.get(i), this, i, true, false, false);
                container.addView((MibevelProductVariationColor) variations[i]);

            } else if (product.OrderedVarations.get(i).getType() == 1) {
                variations[i] = new MibevelProductVariationSize(this, product.OrderedVarations.get(i), this, i, true, false, false);
                container.addView((MibevelProductVariationSize) variations[i]);

            } else if (product.OrderedVarations.get(i).getType() == 0) {
                variations[i] = new MibevelProductVariationDefault(this, product.OrderedVarations.get(i), this, i, true, false, false);
                container.addView((MibevelProductVariationDefault) variations[i]);

            }
        }

        // Depth 0 gives every widget the values under the root before anything is chosen.
        updateAllVariations(0, false);
    }

    /**
     * Builds the tree one SKU at a time with a depth-first walk over that SKU's value lists, one
     * level per ordered variation, using a stack of ForStack frames instead of recursion. Values
     * shared by SKUs reuse the same node.
     */
    private void createProductVariationTree() {
        this.root = new ProductVariationTree("root", new OrderVariation());
        this.productVariationTreeSize = 0;

        for (int pos = 0; pos < product.getSkus().size(); pos++) {
            Stack<ForStack> stack = new Stack<>();
            ForStack forStack = new ForStack();
            // Each walk starts under the root at the first ordered variation. A SKU whose value
            // map is null, or has no list for that variation, adds nothing.
            forStack.variation = this.product.OrderedVarations.get(0);
            forStack.position = 0;
            forStack.node = this.root;
            Map<String, List<String>> stringListMap = this.product.getSkus().get(pos).getVariations();

            if (stringListMap != null) {
                List<String> theListVariation = stringListMap.get(forStack.variation.getName());
                if (theListVariation != null) {
                    while (true) {
                        // The list is fetched again on every pass because pushing or popping a
                        // frame changes its variation.
                        theListVariation = stringListMap.get(forStack.variation.getName());
                        if (theListVariation == null || forStack.position > theListVariation.size()) break;
                        // Every value at this level has been tried, so the walk returns to the
                        // parent frame and moves it to its next value. With an empty stack, this
                        // SKU is done.
                        if (forStack.position == theListVariation.size()) {
                            if (stack.size() == 0) break;
                            forStack = stack.pop();
                            forStack.position++;
                            continue;
                        } else {
                            ProductVariationTree node = forStack.node.getNode(theListVariation.get(forStack.position));
                            if (node == null) {
                                node = new ProductVariationTree(theListVariation.get(forStack.position), forStack.variation);
                                node.setParent(forStack.node);
                                node.setSkuPosition(pos);
                                node.setSku(this.product.getSkus().get(pos));
                                boolean empty = true;

                                // empty stays true when the seller list is null or no seller has
                                // Quantity above 0. Only such nodes are enabled, attached to the
                                // parent and counted, so the tree holds the combinations that can
                                // be requested.
                                if (this.product.getSkus().get(pos).getSellers() != null) {
                                    for (int i = 0; i < this.product.getSkus().get(pos).getSellers().size(); i++) {
                                        if (this.product.getSkus().get(pos).getSellers().get(i).Quantity > 0) {
                                            empty = false;
                                            break;
                                        }
                                    }
                                }

                                node.setEnabled(empty);

                                if (empty) {
                                    forStack.node.addNode(node);
                                    this.productVariationTreeSize++;
                                }
                            }

                            // Below the last level, this frame is pushed and a new one starts on
                            // the next variation with the node as parent; after the push,
                            // stack.size() is that level's index. At the last level, the walk
                            // moves to the next value. Example with Color [Red] and Size [M, G]:
                            // Red goes under the root, then M and G go under Red. Position then
                            // reaches 2, the walk pops back to Color, whose position 1 equals its
                            // size, and with an empty stack it ends.
                            if ((stack.size() + 1) < this.product.OrderedVarations.size()) {
                                stack.push(forStack);

                                forStack = new ForStack();
                                forStack.position = 0;
                                forStack.node = node;
                                forStack.variation = this.product.OrderedVarations.get(stack.size());
                            } else {
                                forStack.position++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * depth is how many leading widgets count as selected. The walk follows their selections down
     * the tree and stops at the first value with no node (or level with no widget). A SKU is chosen
     * only when every level is selected and the walk reaches the last one.
     */
    private void updateAllVariations(int depth, boolean reset) {
        ProductVariationTree treeNode = this.root;
        int walked = 0;

        // Follows the selected value of each of the first depth widgets. walked counts how many
        // matched a child, so a break leaves walked below depth.
        for (int index = 0; index < depth && index < this.product.OrderedVarations.size(); index++) {
            ProductVariationTree tempNode = treeNode.getNode(this.variations[index] == null ? null : this.variations[index].getSelected());
            if (tempNode == null) break;
            treeNode = tempNode;
            walked++;
        }

        if (depth == this.product.OrderedVarations.size() && walked == depth) {
            // The SKU position stored on the leaf is that of the SKU that first created the node.
            this.selectedSku = this.product.getSkus().get(treeNode.getSkuPosition());
        } else this.selectedSku = null;

        /* Obtem lista dos nodes habilitados abaixo do node atual */
        List<ProductVariationTree> tempNodes = new ArrayList<>();
        // tempNodes grows while it is scanned, so nodes collected at one level become parents at
        // the next. The type check keeps only parents whose children belong to the level being
        // filled.
        tempNodes.add(treeNode);
        // Sized by the total attached nodes, which is enough for any single level.
        ProductVariationTree[] availableVariations = new ProductVariationTree[this.productVariationTreeSize];

        for (int varIndex = depth; varIndex < this.product.OrderedVarations.size(); varIndex++) {
            int posList = 0;
            for (int index = 0; index < tempNodes.size(); index++) {
                if (tempNodes.get(index).getChildsSize() != 0 && tempNodes.get(index).getNode(0).getType().equals(this.product.OrderedVarations.get(varIndex))) {
                    for (int ii = 0; ii < tempNodes.get(index).getChildsSize(); ii++) {
                        if (tempNodes.get(index).getNode(ii).isEnabled()) {
                            availableVariations[posList] = tempNodes.get(index).getNode(ii);
                            tempNodes.add(tempNodes.get(index).getNode(ii));
                            posList++;
                        }
                    }
                }
            }
            if (this.variations[varIndex] != null) {
                // The second argument is true only for the first level below the selection. When
                // the widget returns true, everything is recomputed one level deeper and this loop
                // stops, because that call handles the remaining levels.
                if (this.variations[varIndex].updateList(availableVariations, varIndex == depth, reset, true, null)) {
                    this.updateAllVariations(depth + 1, false);
                    break;
                }
            }
        }
    }

    /**
     * One frame of the tree-building walk: the level's variation, the index of the value being
     * tried in the SKU's list for it, and the node new values hang under.
     */
    private class ForStack {
        OrderVariation variation;
        int position;
        ProductVariationTree node;
    }

    @Override
    public void updateSelection(int position) {
        // The widget at index position made a choice, so the first position + 1 widgets count as
        // selected.
        updateAllVariations(position + 1, false);
    }
}
