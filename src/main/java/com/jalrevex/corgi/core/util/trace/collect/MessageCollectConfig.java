/*
 * Reads the link-tracking property file and pushes its values into a MessageCollector. parseConfig
 * either disables the collector or copies topic, type, three addresses, ignore rules, the register
 * interval and the register flag into it and then enables it. The ignore rules arrive as a JSON
 * array of objects. parseIgnoreRuleList turns each object into a list of integer predicates over a
 * protocol id and hands the whole set to the collector in one resetIgnoreRules call.
 */
package com.jalrevex.corgi.core.util.trace.collect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalrevex.corgi.core.config.parser.PropConfigType;
import com.jalrevex.corgi.core.util.IntegerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.IntPredicate;

public class MessageCollectConfig extends PropConfigType
{
    private static final String PROP_FILE_MESSAGE = "loho.link_track";

    private static final String PROP_KEY_MESSAGE_COLLECT_ENABLE = "message_collect_enable"; 
    private static final String PROP_KEY_MESSAGE_COLLECT_TOPIC = "message_collect_topic"; 
    private static final String PROP_KEY_MESSAGE_COLLECT_TYPE = "message_collect_type"; 
    private static final String PROP_KEY_ADDRESS_VERSION = "address_version";
    private static final String PROP_KEY_ADDRESS_DECODER = "address_decoder";
    private static final String PROP_KEY_ADDRESS_COLLECT = "address_collect";
    private static final String PROP_KEY_IGNORE_RULE_LIST = "ignore_protocol_id_rules";
    private static final String PROP_KEY_IGNORE_RULE_EQU = "equal";
    private static final String PROP_KEY_IGNORE_RULE_GTR = "greater";
    private static final String PROP_KEY_IGNORE_RULE_GEQ = "greater_equal";
    private static final String PROP_KEY_IGNORE_RULE_LSS = "less";
    private static final String PROP_KEY_IGNORE_RULE_LEQ = "less_equal";
    private static final String PROP_KEY_DECODER_REGISTER_ENABLE = "decoder_register_enable";
    private static final String PROP_KEY_DECODER_REGISTER_INTERVAL = "decoder_register_interval";
    
    private MessageCollector messageCollector;
    
    public MessageCollectConfig(MessageCollector messageCollector) {
        super(PROP_FILE_MESSAGE, true);
        this.messageCollector = messageCollector;
    }

    @Override
    public void parseConfig(Properties properties) {
        // With no collector there is nothing to configure, so parsing does nothing.
        if (messageCollector == null) {
            return;
        }
        
        // Boolean.parseBoolean gives false for a missing key or any text other than "true" in any
        // case, so an absent setting disables collection.
        boolean enable = Boolean.parseBoolean(properties.getProperty(PROP_KEY_MESSAGE_COLLECT_ENABLE));
        if (enable) {
            messageCollector.setTopic(properties.getProperty(PROP_KEY_MESSAGE_COLLECT_TOPIC)); 
            messageCollector.setType(properties.getProperty(PROP_KEY_MESSAGE_COLLECT_TYPE)); 
            messageCollector.setVersionAddress(properties.getProperty(PROP_KEY_ADDRESS_VERSION)); 
            messageCollector.setDecoderAddress(properties.getProperty(PROP_KEY_ADDRESS_DECODER)); 
            messageCollector.setCollectAddress(properties.getProperty(PROP_KEY_ADDRESS_COLLECT));
            parseIgnoreRuleList(JSONArray.parseArray(properties.getProperty(PROP_KEY_IGNORE_RULE_LIST)));
            // Integer.parseInt throws if this key is missing while collection is enabled, which
            // aborts parsing before setEnable(true). setRegisterInterval reschedules the checker
            // at once, but that only schedules a task if the collector was already enabled.
            messageCollector.setRegisterInterval(Integer.parseInt(properties.getProperty(PROP_KEY_DECODER_REGISTER_INTERVAL))); 
            messageCollector.setRegisterEnable(Boolean.parseBoolean(properties.getProperty(PROP_KEY_DECODER_REGISTER_ENABLE)));
            // Enabling comes last, so an exception in any earlier step leaves the enable flag as
            // it was.
            messageCollector.setEnable(true);
        } else {
            messageCollector.setEnable(false);
        }
    }

    /**
     * Conditions inside one JSON object are ANDed and separate objects are ORed by
     * MessageCollector.shouldBeIgnored. For example,
     * [{"greater_equal":100,"less":200},{"equal":5}] ignores ids 100 to 199 and id 5.
     */
    private void parseIgnoreRuleList(JSONArray ignoreRules) {
        List<List<IntPredicate>> ruleList =  new ArrayList<>();
        // A missing property parses to null, and passing an empty list then clears any rules
        // loaded earlier.
        if (ignoreRules == null) {
            messageCollector.resetIgnoreRules(ruleList);
            return;
        }
        for (Object subRuleObj : ignoreRules) {
            List<IntPredicate> subRule = new ArrayList<>();
            // Each array element must be a JSON object, otherwise the cast throws and parsing
            // stops.
            JSONObject ruleJson = (JSONObject)subRuleObj;
            for (String subRuleKey : ruleJson.keySet()) {
                String valueStr = ruleJson.getString(subRuleKey);
                // The parsed bound is captured by the lambda below, so each predicate keeps its
                // own value.
                int subRuleValue = IntegerUtil.parseInt(valueStr) ;
                switch (subRuleKey) {
                case PROP_KEY_IGNORE_RULE_EQU:
                    subRule.add((id) -> (id == subRuleValue));
                    break;
                case PROP_KEY_IGNORE_RULE_GTR:
                    subRule.add((id) -> (id > subRuleValue));
                    break;
                case PROP_KEY_IGNORE_RULE_GEQ:
                    subRule.add((id) -> (id >= subRuleValue));
                    break;
                case PROP_KEY_IGNORE_RULE_LSS:
                    subRule.add((id) -> (id < subRuleValue));
                    break;
                case PROP_KEY_IGNORE_RULE_LEQ:
                    subRule.add((id) -> (id <= subRuleValue));
                    break;
                // Unknown keys add no predicate. An object holding only unknown keys yields an
                // empty sub-rule, which matches every id.
                default:
                    break;
                }
            }
            ruleList.add(subRule);
        }
        // The collector replaces its whole rule set with this list.
        messageCollector.resetIgnoreRules(ruleList);
    }

}
