/*
 * Base for the app's fragments: a subclass builds the view, then its four setup steps run on it.
 */
package com.dortabex.currency.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * The view comes from getLayout; once it exists initP(), initView(), initData() and
 * requestServer() run in that order.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayout(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    abstract fun initP()

    abstract fun initView()

    abstract fun initData()

    abstract fun requestServer()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is returned as built; whether it is attached to container is up to getLayout.
        return getLayout(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These steps run again each time the fragment gets a new view, such as on return from the
        // back stack, so they must cope with repeats.
        super.onViewCreated(view, savedInstanceState)
        initP()
        initView()
        initData()
        requestServer()
    }
}
