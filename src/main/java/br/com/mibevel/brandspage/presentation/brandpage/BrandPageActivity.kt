/*
 * Shows a brand detail screen whose data comes from a lazily built presenter that calls back
 * through the view methods. On create it reads the show more/less strings, takes the title from
 * the presenter's brandName and asks for the brand. showBrand then fills the description and
 * banner and requests the product list, which showProductList places in a horizontal carousel.
 * showLoading hides the content, and it stays hidden until showBrand makes it visible again.
 */
package br.com.mibevel.brandspage.presentation.brandpage

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.BrandDetail
import br.com.mibevel.brandspage.model.BrandProductDataResponse
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_brand_page.*

class BrandPageActivity : MibevelBaseActivity(), BrandPageContract.View {

    // Toggle state for the description: false means it is collapsed to descriptionMaxLines.
    var extendedDescription: Boolean = false
    val descriptionMaxLines: Int = 5
    var showMoreText: String = ""
    var showLessText: String = ""
    private val presenter: BrandPageContract.Presenter by lazy {
        BrandPagePresenter(this)
    }
    private lateinit var adapter: HorizontalCarouselAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_page)
        // These strings are read before loadBrand because the toggle's click listener uses them.
        showLessText = resources.getString(R.string.show_less)
        showMoreText = resources.getString(R.string.show_more)
        title = presenter.brandName
        setDisplayHomeAsUpEnabled(true)
        presenter.loadBrand()
    }

    override fun showBrand(brand: BrandDetail) {
        cl_content.visible()
        if (brand.description.isNotEmpty()) {
            tv_description.text = brand.description
            // Once laid out, collapse long descriptions and offer a show more/less toggle
            tv_description.post {
                // lineCount is only valid after layout, which is why this check runs in post; a
                // description of 5 or more lines gets the toggle.
                if (tv_description.lineCount >= descriptionMaxLines) {
                    ll_show.visible()
                    tv_description.maxLines = descriptionMaxLines
                    ll_show.setOnClickListener {
                        extendedDescription = !extendedDescription
                        tv_show.text = if(extendedDescription) showLessText else showMoreText
                        // Int.MAX_VALUE removes the line limit so the full text shows.
                        tv_description.maxLines = if(extendedDescription) Int.MAX_VALUE else descriptionMaxLines
                    }
                }
            }
        } else {
            cl_description.gone()
        }

        if (brand.imageUrl.isNotEmpty()) {
            Glide
                .with(MibevelApplication.getInstance())
                .load(brand.imageUrl)
                .into(iv_banner)
        } else {
            iv_banner.gone()
        }

        // Products are requested only after the brand has been shown, so the carousel always loads
        // after the header.
        presenter.loadProductList()
    }

    override fun showLoading() {
        pg_loading.visible()
        cl_content.gone()
    }

    override fun dismissLoading() {
        pg_loading.gone()
    }

    // Only the spinner is hidden here, so the content hidden by showLoading stays hidden.
    override fun showError(message: String) {
        dismissLoading()
    }

    override fun showProductList(productList: List<BrandProductDataResponse>) {
        dismissLoading()
        val llm = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // A new adapter is built on each call, replacing any earlier list.
        adapter = HorizontalCarouselAdapter(this.context, productList)
        rv_carousel.layoutManager = llm
        rv_carousel.adapter = adapter
    }

}
