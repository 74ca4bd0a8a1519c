/*
 * Shows a list of Category items in RecyclerView rows inflated from category_item, each with a
 * title and an image, and passes row taps to an optional listener with the row position and its
 * Category. Each bind resets the reused holder and then sets only the title. A picture loads only
 * when tryLoadImage is called on a holder, and the next reset cancels that request.
 */
package app.access;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import com.zensatia.lib.rest.spec.Category;
import com.zensatia.wenconv.R;

import java.util.List;

public class  CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

  /**
   * Null until setOnItemClickListener is called, and taps are ignored while it is null.
   */
  private OnItemClickListener clickListener;
  private List<Category> categories;

  public CategoryAdapter(Context context, List<Category> contentList) {
    categories = contentList;
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so no rows are bound and get(position) is never reached.
    return (categories == null) ? 0 : categories.size();
  }

  @Override
  public void onBindViewHolder(CategoryViewHolder holder, int position) {
    // Reset comes first because holders are reused: without it a recycled row could keep the
    // previous row's pending image request or picture.
    holder.reset();
    Category category = categories.get(position);
    holder.setData(category);
  }

  @Override
  public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    View view = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
    return new CategoryViewHolder(view);
  }

  public void setData(List<Category> contentList) {
    categories = contentList;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.clickListener = listener;
  }


  public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Category category;
    private ImageView imageView;
    private TextView titleView;

    public CategoryViewHolder(View itemView) {
      super(itemView);
      imageView = (ImageView) itemView.findViewById(R.id.image);
      titleView = (TextView) itemView.findViewById(R.id.title);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (CategoryAdapter.this.clickListener != null) {
        // getPosition() is read at tap time, while category is whatever setData last stored in
        // this holder.
        CategoryAdapter.this.clickListener.onItemClick(v, getPosition(), category);
      }
    }

    public void reset() {
      ImageLoader.with(imageView.getContext()).cancelRequest(imageView);
      titleView.setText("");
      imageView.setImageResource(R.color.profile_bg);
    }

    public void setData(final Category category) {
      this.category = category;
      titleView.setText(category.title);
    }

    public void tryLoadImage(String url) {
      // A null or empty url loads nothing, so the placeholder from reset stays.
      if (url!= null && url.length() > 0) {
        // RGB_565 uses two bytes per pixel and no alpha, so the 240x180 bitmap takes 86,400 bytes.
        ImageLoader.with(imageView.getContext()).load(url)
            .resize(240,180)
            .config(Bitmap.Config.RGB_565)
            .into(imageView);
      }
    }
  }
}
