/*
 * Binds three LiveData fields and one listener into the form, with a horizontal list of
 * IMAGE_COUNT picture cells sharing that listener for paging. The binding exists only between
 * onCreateView and onDestroyView, so listener code reaches views through it null-safely. A submit
 * posts one request through CoinNetworkClient and sends every outcome, failures included, into
 * submitted. submitted checks the fragment is still attached before touching resources.
 */
package com.alnoren.quizgame.function.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.common.ErrorMapper
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.function.feedback.model.FeedbackImageItem
import com.alnoren.quizgame.livedata.showToast
import com.alnoren.quizgame.net.CoinNetworkClient
import com.alnoren.quizgame.net.bean.FeedbackRequestBean
import com.alnoren.quizgame.net.bean.FeedbackResponseBean
import quizgame.app.R
import quizgame.app.databinding.FeedbackImageLayoutBinding
import quizgame.app.databinding.FragmentFeedbackBinding

/**
 * The feedback form: a type (1-4), the text, a contact and a strip of pictures. A submit sends the
 * type, text and contact to the server; once it accepts them the user is thanked and the form
 * closes, otherwise the form stays open with the error's message.
 */
class FeedbackFragment : BaseAppFragment() {

    interface FeedbackListener {
        fun onNextClick(item: FeedbackImageItem?)
        fun onPreviousClick(item: FeedbackImageItem?)
        fun onSubmitClick()
    }

    /**
     * Read at submit time; a field never set is null and goes into the request as null.
     */
    private val type = MutableLiveData<Int>()
    private val contact = MutableLiveData<String>()
    private val content = MutableLiveData<String>()
    /**
     * Cleared in onDestroyView so the fragment holds no views while it has none.
     */
    private var binding: FragmentFeedbackBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentFeedbackBinding.bindView(inflater.inflate(R.layout.fragment_feedback, container, false))
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setType(type)
        binding.setContact(contact)
        binding.setContent(content)
        binding.setFragmentListener(listener)
        binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = ImageAdapter(listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Initialised when the fragment is constructed, so it exists before onViewCreated passes it to
     * the binding and adapter.
     */
    private val listener = object : FeedbackListener {
        override fun onNextClick(item: FeedbackImageItem?) {
            item ?: return
            // Clamped to the last cell: with IMAGE_COUNT 2, Next on position 1 stays at 1.
            binding?.recyclerView?.scrollToPosition(minOf(item.position + 1, IMAGE_COUNT - 1))
        }

        override fun onPreviousClick(item: FeedbackImageItem?) {
            item ?: return
            // Clamped to the first cell, so Previous on position 0 stays at 0.
            binding?.recyclerView?.scrollToPosition(maxOf(item.position - 1, 0))
        }

        override fun onSubmitClick() {
            val bean = FeedbackRequestBean().also {
                it.type = type.value
                it.content = content.value
                it.contact = contact.value
            }
            CoinNetworkClient.request(bean, object : ResponseCallback<FeedbackResponseBean> {
                // The server's errorCode decides the outcome; transport failure and no network
                // both become -1, so one path handles them.
                override fun onResponse(response: FeedbackResponseBean) = submitted(response.errorCode)

                override fun onError(error: VolleyError) = submitted(-1)

                override fun onNoNetwork() = submitted(-1)
            })
        }
    }

    /** The server's answer to a submit: 0 accepted, -1 not reached. */
    private fun submitted(code: Int) {
        // A reply can arrive after the fragment is removed, and getString needs it attached, so
        // late replies are dropped.
        if (!isAdded) return
        if (code == 0) {
            showToast(getString(R.string.feedback_submitted))
            closeFragment()
        } else {
            // Every non-zero code, -1 included, becomes a message through ErrorMapper.
            showToast(getString(ErrorMapper.map(code).messageRes))
        }
    }

    private class ImageHolder(val binding: FeedbackImageLayoutBinding) : RecyclerView.ViewHolder(binding.root)

    private class ImageAdapter(private val listener: FeedbackListener) : RecyclerView.Adapter<ImageHolder>() {
        override fun getItemCount() = IMAGE_COUNT

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ImageHolder(FeedbackImageLayoutBinding.bindView(
            LayoutInflater.from(parent.context).inflate(R.layout.feedback_image_layout, parent, false)))

        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            // A fresh item per bind carries only the position that the Next and Previous handlers
            // use.
            holder.binding.setImageItem(FeedbackImageItem(position))
            holder.binding.setFragmentListener(listener)
            // Applies the values now rather than on the next frame, so a recycled holder never
            // shows the previous cell's item.
            holder.binding.executePendingBindings()
        }
    }

    private companion object {
        const val IMAGE_COUNT = 2
    }
}
